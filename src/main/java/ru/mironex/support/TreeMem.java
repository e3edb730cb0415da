package ru.mironex.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nested maps keyed by successive list elements: the last element maps to the stored value,
 * earlier ones to inner maps.
 */
public class TreeMem extends HashMap<Object,Object> {
    private static final long serialVersionUID = 1L;
    
    public void treePut(List<Object> arg, Object val) {
        Map<Object,Object> lvl = this;
        // An empty key list stores nothing.
        int pos = arg.size() - 1;
        for (int i = 0; i <= pos; i++) {
            Object lvl_key = arg.get(i);
            if (i == pos) {
                lvl.put(lvl_key, val);
            } else {
                // If an intermediate key already holds a non-map value, this cast throws
                // ClassCastException.
                Map<Object,Object> lvl_val = (Map<Object,Object>)lvl.get(lvl_key);
                if (lvl_val == null) {
                    lvl_val = new HashMap<Object,Object>();
                    lvl.put(lvl_key, lvl_val);
                }
                lvl = lvl_val;
            }
        }
    }

    public Object treeGet(List<Object> arg) {
        Map<Object,Object> lvl = this;
        int pos = arg.size() - 1;
        for (int i = 0; i <= pos; i++) {
            Object lvl_key = arg.get(i);
            if (i == pos) {
                // A stored null and a missing path both return null.
                return lvl.get(lvl_key);
            }
            lvl = (Map<Object,Object>)lvl.get(lvl_key);
            if (lvl == null) {
                return null;
            }
        }
        return null;
    }

    public void treeRem(List<Object> arg) {
        List<Object> keys = new ArrayList<Object>();
        List<Object> maps = new ArrayList<Object>();
        Map<Object,Object> lvl = this;
        maps.add(lvl);
        int pos = arg.size() - 1;
        for (int i = 0; i <= pos; i++) {
            Object lvl_key = arg.get(i);
            keys.add(lvl_key);
            if (i == pos) {
                lvl.remove(lvl_key);
            } else {
                lvl = (Map<Object,Object>)lvl.get(lvl_key);
                if (lvl == null) {
                    // A missing path leaves the tree unchanged and skips pruning.
                    return;
                }
                maps.add(lvl);
            }
        }
        // prune levels left empty, from the deepest one upwards
        Object[] lvls = maps.toArray();
        Object[] lvl_keys = keys.toArray();
        // lvls[i] was reached through lvl_keys[i-1] in lvls[i-1]; index 0 is this map and is never
        // removed.
        // After removing [Fox, big, 4], the "big" map is dropped but "Fox" stays, since it still
        // holds "small".
        for (int i = lvls.length - 1; i > 0; i--) {
            if (((Map<Object,Object>)lvls[i]).isEmpty()) {
                ((Map<Object,Object>)lvls[i-1]).remove(lvl_keys[i-1]);
            }
        }
    }

    /**
     * Matches a pattern of keys against the tree, one element per level: "?" matches any key,
     * "?name" the key ctx binds it to, or else any key, bound to it; anything else an equal key.
     * Gives one new context per match, ctx's entries plus the bindings made; an empty pattern throws.
     */
    public List<Map<Object,Object>> treeMatch(List<Object> patt, Map<Object,Object> ctx) {
        List<Map<Object,Object>> res = new ArrayList<Map<Object,Object>>();
        treeMatch(this, patt, ctx, res);
        return res;
    }

    private static void treeMatch(Map<Object,Object> lvl, List<Object> patt, Map<Object,Object> ctx,
            List<Map<Object,Object>> res) {
        Object e1 = patt.get(0);
        Object var = null;
        Collection<Object> keys = lvl.keySet();
        if (e1.toString().equals("?")) {
            // any key, nothing bound
        } else if (e1.toString().startsWith("?") && !ctx.containsKey(e1)) {
            var = e1;
        } else {
            // a constant, or the value of a bound variable, is looked up
            Object key = e1.toString().startsWith("?") ? ctx.get(e1) : e1;
            keys = lvl.containsKey(key) ? Collections.singleton(key) : Collections.emptySet();
        }
        int size = patt.size();
        for (Object lvl_key : keys) {
            Map<Object,Object> lvl_ctx = new HashMap<Object,Object>(ctx);
            if (var != null) {
                lvl_ctx.put(var, lvl_key);
            }
            Object lvl_val = lvl.get(lvl_key);
            if (size == 1) {
                res.add(lvl_ctx);
            } else if (lvl_val instanceof Map) {
                treeMatch((Map<Object,Object>)lvl_val, patt.subList(1, size), lvl_ctx, res);
            }
        }
    }
    
    public static void main(String[] args) {
        List<Object> f1 = new ArrayList<Object>();
        f1.add("Fox");
        f1.add("big");
        f1.add(4);
        List<Object> f2 = new ArrayList<Object>();
        f2.add("Fox");
        f2.add("small");
        f2.add(2);
        System.out.println(f1);
        System.out.println(f2);
        TreeMem tm = new TreeMem();
        tm.treePut(f1, 44);
        tm.treePut(f2, 88);
        System.out.println(tm);
        System.out.println(tm.treeGet(f1));
        System.out.println(tm.treeGet(f2));
        tm.treeRem(f1);
        System.out.println(tm);
        tm.treeRem(f2);
        System.out.println(tm);
    }
}
