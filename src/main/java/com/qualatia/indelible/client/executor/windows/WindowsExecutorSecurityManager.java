/*
 * Stores the admin user list as a plain-text "users" file in the preferences directory, one user
 * per line via toString. The file-permission check always passes on Windows.
 */
package com.qualatia.indelible.client.executor.windows;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.executor.ExecutorSecurityManager;
import com.qualatia.util.User;
import com.qualatia.util.windows.WindowsUser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class WindowsExecutorSecurityManager extends ExecutorSecurityManager
{

    @Override
    protected void writeUsersFile() throws IOException
    {
        File usersFile = new File(IndelibleClientPreferences.getPreferencesDir(), "users");
        PrintWriter usersWriter = new PrintWriter(usersFile);
        for (User curUser:adminUsers)
        {
            // The cast assumes every admin user is a WindowsUser; any other User type throws
            // ClassCastException.
            usersWriter.println(((WindowsUser)curUser).toString());
        }
        usersWriter.close();
    }

    @Override
    protected boolean checkUsersFilePermissions()
    {
        return true;
    }

}
