/*
 * Tests TreeMem as a tree of nested maps addressed by key paths. The tests store values at paths,
 * read them back, remove them while checking the printed tree, match patterns whose "?" keys act
 * as variables, and run main with standard output captured. Each test builds its own tree, so no
 * test depends on another's state.
 */
package ru.mironex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TreeMemTest {

    /**
     * Wraps the keys as a fixed-size list used as the path.
     */
    private static List<Object> path(Object... keys) {
        return Arrays.asList(keys);
    }

    @Test
    public void putThenGetReadsEachPathBack() {
        TreeMem tm = new TreeMem();
        tm.treePut(path("Fox", "big", 4), 44);
        tm.treePut(path("Fox", "small", 2), 88);
        assertEquals(44, tm.treeGet(path("Fox", "big", 4)));
        assertEquals(88, tm.treeGet(path("Fox", "small", 2)));
        assertNull(tm.treeGet(path("Dog", "big", 4)));
    }

    @Test
    public void remKeepsSiblingsAndPrunesEmptyLevels() {
        TreeMem tm = new TreeMem();
        tm.treePut(path("Fox", "big", 4), 44);
        tm.treePut(path("Fox", "big", 5), 55);
        tm.treePut(path("Fox", "small", 2), 88);
        tm.treeRem(path("Fox", "big", 4));
        // The expected strings fix the printed entry order as well as the content.
        assertEquals("{Fox={small={2=88}, big={5=55}}}", tm.toString());
        tm.treeRem(path("Fox", "big", 5));
        assertEquals("{Fox={small={2=88}}}", tm.toString());
        // Removing the last leaf prunes each emptied level up to the root.
        tm.treeRem(path("Fox", "small", 2));
        assertEquals("{}", tm.toString());
        tm.treePut(path("Fox", "small", 2), 88);
        // Removing a path that was never stored leaves the tree unchanged.
        tm.treeRem(path("Fox", "tiny", 1));
        assertEquals("{Fox={small={2=88}}}", tm.toString());
    }

    /**
     * Takes alternating key and value arguments; an odd count throws on the missing value.
     */
    private static Map<Object,Object> ctx(Object... pairs) {
        Map<Object,Object> ctx = new HashMap<Object,Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            ctx.put(pairs[i], pairs[i + 1]);
        }
        return ctx;
    }

    private static TreeMem facts() {
        TreeMem tm = new TreeMem();
        tm.treePut(path("Fox", "big", 4), 44);
        tm.treePut(path("Fox", "small", 2), 88);
        tm.treePut(path("Dog", "big", 4), 11);
        return tm;
    }

    @Test
    public void matchGivesOneContextPerMatch() {
        TreeMem tm = facts();
        // Compared as sets because the test does not fix the order of matches.
        assertEquals(new HashSet<Object>(Arrays.asList(ctx("?who", "Fox", "?n", 4), ctx("?who", "Dog", "?n", 4))),
                new HashSet<Object>(tm.treeMatch(path("?who", "big", "?n"), ctx())));
        Map<Object,Object> bound = ctx("?n", 2);
        assertEquals(Arrays.asList(ctx("?n", 2, "?who", "Fox", "?size", "small")),
                tm.treeMatch(path("?who", "?size", "?n"), bound));
        assertEquals(ctx("?n", 2), bound);
        // A bare "?" matches any key but adds no binding.
        assertEquals(new HashSet<Object>(Arrays.asList(ctx("?k", "Fox"), ctx("?k", "Dog"))),
                new HashSet<Object>(tm.treeMatch(path("?k", "?"), ctx())));
    }

    @Test
    public void matchGivesNothingWhereNoPathFits() {
        TreeMem tm = facts();
        assertEquals(Arrays.asList(), tm.treeMatch(path("Cat", "?"), ctx()));
        // A pattern longer than any stored path matches nothing.
        assertEquals(Arrays.asList(), tm.treeMatch(path("Fox", "big", 4, "?"), ctx()));
    }

    @Test
    public void mainEndsWithTheTreeEmptied() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is restored in finally so that later tests print to the real stream.
        System.setOut(new PrintStream(buf, true));
        try {
            TreeMem.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The \R pattern splits on any line break, and the last line must show the emptied tree.
        String[] lines = buf.toString().trim().split("\\R");
        assertEquals("{}", lines[lines.length - 1]);
    }
}
