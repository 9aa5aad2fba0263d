package com.example.myapplication.Utils;

import com.example.myapplication.R;

public class ResourceMan {
    /**
     * The R.drawable id of the drawable with that name, or 0 when there is none.
     */
    public static int getImageId(String name) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }
}
