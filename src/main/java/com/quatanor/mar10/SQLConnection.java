package com.quatanor.mar10;

import android.content.Context;

import java.sql.Connection;
import java.sql.DriverManager;

// Opens the app's connection to the server, whose driver and address come from the app's settings.
public class SQLConnection {
    private String driver;
    private String url;

    // Fetches the server's driver and address once and keeps them through Shared.
    public boolean ConnectWithFireBase(Context context) {
        if (!Shared.getConnectedToFireBase(context)) {
            Shared.setServer(context, context.getString(R.string.db_driver), context.getString(R.string.db_url));
        }
        driver = Shared.getServerDriver(context);
        url = Shared.getServerUrl(context);
        return Shared.getConnectedToFireBase(context);
    }

    // The open connection, or null when the server can't be reached.
    public Connection connect() {
        try {
            Class.forName(driver);
            return DriverManager.getConnection(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
