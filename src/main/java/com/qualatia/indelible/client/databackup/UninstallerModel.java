/*
 * Holds the progress of an uninstall and publishes each change as a property event, while
 * subclasses supply the uninstall steps. runUninstallInBackground runs uninstall on a new thread,
 * so the progress setters fire from that thread. Subclasses can use shutdownExecutor and
 * deleteTree as steps and report progress through the protected setters.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.util.ChangeModel;
import com.qualatia.util.CheckCorrectDispatchThread;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

public abstract class UninstallerModel extends ChangeModel
{
    public static final String kProgressNumberPropertyName = "progressNumber";
    public static final String kProgressTextPropertyName = "progressText";
    /**
     * The controller reads this as a percentage, and a value of 100 or more closes the view as
     * finished.
     */
    private int progressNumber;
    private String progressText;
    private ExecutorControl executorControl;

    public UninstallerModel(ExecutorControl executorControl, CheckCorrectDispatchThread checker)
    {
        super(checker);
        this.executorControl = executorControl;
    }

    public int getProgressNumber()
    {
        return progressNumber;
    }

    public String getProgressText()
    {
        return progressText;
    }
    
    public void runUninstallInBackground()
    {
        Thread uninstallThread = new Thread(new Runnable(){

            public void run()
            {
                uninstall();
            }
        });
        uninstallThread.start();
    }

    public abstract void uninstall();
    
    protected void shutdownExecutor() throws RemoteException
    {
        setProgressNumber(0);
        setProgressText(Messages.getString("UninstallerModel.2")); //$NON-NLS-1$
        // With no executor control the shutdown is skipped, but progress still moves from 0 to 14.
        if (executorControl != null)
            executorControl.shutdown();
        setProgressNumber(14);
    }

    protected void setProgressNumber(int progressNumber)
    {
        int oldProgressNumber = this.progressNumber;
        this.progressNumber = progressNumber;
        firePropertyChange(this, kProgressNumberPropertyName, oldProgressNumber, progressNumber);
    }

    protected void setProgressText(String progressText)
    {
        String oldProgressText = this.progressText;
        this.progressText = progressText;
        firePropertyChange(this, kProgressTextPropertyName, oldProgressText, progressText);
    }


    protected void deleteTree(File directoryToDelete) throws IOException
    {
        // A plain file or an empty directory is removed in one step; only a directory that still
        // has contents is walked.
        if (directoryToDelete.delete())
        {
            return;
        }

        // For a tree dir/a/b.txt, deleting dir fails, a is recursed into, b.txt and then a are
        // deleted, and finally dir itself. Failed deletes are not reported, and a null from
        // listFiles skips straight to the final delete.
        File filesToDelete[] = directoryToDelete.listFiles();
        if (filesToDelete != null)
        {
            for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
            {
                File curFileToDelete = filesToDelete[curFileNum];
                if (curFileToDelete.isDirectory())
                {
                    deleteTree(curFileToDelete);
                }
                else
                    curFileToDelete.delete();
            }
        }
        directoryToDelete.delete();
    }

}
