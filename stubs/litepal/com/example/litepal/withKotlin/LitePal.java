// Stand-in for com.example.litepal.withKotlin.LitePal (LitePal as the code names it): set-up and queries.
package com.example.litepal.withKotlin;

import com.example.litepal.AppGlobals;
import com.example.litepal.crud.DataHandler;
import com.example.litepal.crud.FluentQuery;

public final class LitePal {
    private LitePal() {
    }

    /** Binds the store to the Application; the database opens on first use. */
    public static void initialize() {
        DataHandler.initialize(AppGlobals.getApplication());
    }

    /** conditions[0] is the where clause ("col = ?"), the rest its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
