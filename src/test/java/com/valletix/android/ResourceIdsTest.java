package com.valletix.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * aapt numbers every resource that res/values/public.xml leaves unpinned; the app finds its
 * resources by the ids in the committed R.java, so aapt's R.txt must agree with it.
 */
public class ResourceIdsTest {

    @Test
    public void everyResourceKeepsItsIdFromRJava() throws Exception {
        for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
            String[] entry = line.split(" ");
            if (entry[0].equals("int")) {
                Class<?> type = Class.forName(R.class.getName() + "$" + entry[1]);
                assertEquals(line, (int) Integer.decode(entry[3]), type.getField(entry[2]).getInt(null));
            }
        }
    }
}
