package com.fenlera.numoney.models;

import java.util.ArrayList;

/**
 * A three-level guide as the FAQ and top-up guide screens show it: a category with an icon, its
 * sub categories, and the numbered lines of each.
 */
public class TataCara {

    private int icon;

    private String name;

    private ArrayList<SubCategory> mSubCategoryList;

    public TataCara(int icon, String name, ArrayList<SubCategory> mSubCategoryList) {
        this.icon = icon;
        this.name = name;
        this.mSubCategoryList = mSubCategoryList;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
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

            private String label;

            private String text;

            public ItemList(String label, String text) {
                this.label = label;
                this.text = text;
            }

            public String getLabel() {
                return label;
            }

            public String getText() {
                return text;
            }
        }
    }
}
