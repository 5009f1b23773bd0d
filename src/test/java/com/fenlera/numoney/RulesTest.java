/*
 * Checks the rupiah formatter and the two single-row local stores without any server: a second
 * insert leaves the first row in place, and a delete or an empty store gives back an object with
 * null or empty fields rather than null.
 */
package com.fenlera.numoney;

import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.TmoneyRupiah;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the screens rest on: amount formats and the single-row session store. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void rupiahAmountsAreWholeWithDotsBetweenThousands() {
        assertEquals("Rp 2.500.000", TmoneyRupiah.convert("2500000"));
        // Decimals are dropped, so "15000.00" becomes Rp 15.000.
        assertEquals("Rp 15.000", TmoneyRupiah.convert("15000.00"));
        // An empty string counts as zero.
        assertEquals("Rp 0", TmoneyRupiah.convert(""));
        assertEquals("Rp 999", TmoneyRupiah.convert("999"));
        // convertDenom adds the dots but not the "Rp " prefix.
        assertEquals("100.000", TmoneyRupiah.convertDenom("100000"));
    }

    @Test
    public void theUserStoreKeepsOneRowUntilDeleted() {
        UserDatasource users = new UserDatasource(RuntimeEnvironment.getApplication());
        users.insert(user("first"));
        users.insert(user("second"));
        // The second insert did not replace the first row.
        assertEquals("first", users.getUser().getToken());

        users.deleteUser();
        // After a delete the store still returns a user, but its token is null.
        assertNull(users.getUser().getToken());
        users.insert(user("second"));
        assertEquals("second", users.getUser().getToken());
    }

    @Test
    public void theProfileStoreKeepsOneRowAndAnEmptyProfileHasEmptyFields() {
        ProfilDatasource profiles = new ProfilDatasource(RuntimeEnvironment.getApplication());
        // An empty store gives a profile whose fields are empty strings, not null.
        assertEquals("", profiles.getProfil().getUserTypeId());

        ModelProfil first = new ModelProfil();
        first.setBalance("1000");
        profiles.insert(first);
        ModelProfil second = new ModelProfil();
        second.setBalance("2000");
        profiles.insert(second);
        assertEquals("1000", profiles.getProfil().getBalance());

        profiles.deleteProfil();
        assertEquals("", profiles.getProfil().getBalance());
    }

    private static ModelUser user(String token) {
        ModelUser user = new ModelUser();
        user.setId(0);
        user.setToken(token);
        return user;
    }
}
