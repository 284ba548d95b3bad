/*
 * Checks that the app starts as AngApplication and stores its version code. It then checks that
 * every resource pinned in public.xml resolves to the same id, type and name both through R and
 * through the runtime resources.
 */
package com.pritatix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AngApplicationTest extends AppTestBase {
    @Test
    public void startsAndStoresItsVersion() {
        assertTrue(context instanceof AngApplication);
        // Startup stores the version code under PREF_LAST_VERSION; the 0 default would show that
        // it never ran.
        assertEquals(15357111, PreferenceManager.getDefaultSharedPreferences(context).getInt(AngApplication.PREF_LAST_VERSION, 0));
    }

    @Test
    public void handWrittenIdsNameTheLinkedResources() throws Exception {
        // public.xml pins every resource that res/ holds to its id in R.java
        String pins = new String(Files.readAllBytes(Paths.get("target/aapt-public/values/public.xml")), StandardCharsets.UTF_8);
        Matcher pin = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(pins);
        Resources resources = context.getResources();
        int checked = 0;
        while (pin.find()) {
            // Reflection looks up R's nested class for each type, such as R$layout, so a pin
            // naming an absent field fails with NoSuchFieldException.
            Field field = Class.forName(R.class.getName() + "$" + pin.group(1)).getField(pin.group(2));
            int id = field.getInt(null);
            // parseUnsignedInt accepts any eight-hex-digit id, even one above Integer.MAX_VALUE.
            assertEquals(Integer.parseUnsignedInt(pin.group(3), 16), id);
            assertEquals(pin.group(1), resources.getResourceTypeName(id));
            assertEquals(pin.group(2), resources.getResourceEntryName(id));
            checked++;
        }
        // The lower bound fails the test if the pattern matches few or no pins, which would
        // otherwise pass vacuously.
        assertTrue(checked > 250);
    }
}
