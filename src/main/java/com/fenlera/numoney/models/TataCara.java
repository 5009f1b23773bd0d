package com.fenlera.numoney.models;

import java.util.ArrayList;

/**
 * A three-level guide as the FAQ and top-up guide screens show it: a category with an icon, its
 * sub categories, and the numbered lines of each.
 */
public class TataCara {

    private int icon;

    private String pName;

    private ArrayList<SubCategory> mSubCategoryList;

    public TataCara(int icon, String pName, ArrayList<SubCategory> mSubCategoryList) {
        this.icon = icon;
        this.pName = pName;
        this.mSubCategoryList = mSubCategoryList;
    }

    public int getIcon() {
        return icon;
    }

    public String getpName() {
        return pName;
    }

    public ArrayList<SubCategory> getmSubCategoryList() {
        return mSubCategoryList;
    }

    public static class SubCategory {

        private String pSubCatName;

        private ArrayList<ItemList> mItemListArray;

        public SubCategory(String pSubCatName, ArrayList<ItemList> mItemListArray) {
            this.pSubCatName = pSubCatName;
            this.mItemListArray = mItemListArray;
        }

        public String getpSubCatName() {
            return pSubCatName;
        }

        public ArrayList<ItemList> getmItemListArray() {
            return mItemListArray;
        }

        /**
         * One line of a guide: its step label ("1.", or " " for a plain paragraph) and its text.
         */
        public static class ItemList {

            private String itemName;

            private String itemPrice;

            public ItemList(String itemName, String itemPrice) {
                this.itemName = itemName;
                this.itemPrice = itemPrice;
            }

            public String getItemName() {
                return itemName;
            }

            public String getItemPrice() {
                return itemPrice;
            }
        }
    }
}
