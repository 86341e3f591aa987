/*
 * Abstract factory for the user interface. getMVCFactory picks a concrete subclass by the
 * operating system's name, builds it once by reflection and keeps it in a static field. Subclasses
 * implement the abstract show and enable methods that put up screens and dialogs. This base class
 * holds the models those screens share, passed in and read back through the setters and getters,
 * plus the executor control reference.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.OperationSetStorage;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.Volume;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public abstract class MVCFactory implements CheckCorrectDispatchThread {
	OperationSetStorage oss;
	ExecutionPlanStorage eps;
	ExecutorControl executorControl;

    /**
     * Single shared instance, created lazily by getMVCFactory and reused for every later call.
     */
    static MVCFactory mvcFactory = null;

    MainViewModel mvm;
    BackupStatusDisplayModel bsdm;
    SplashScreenModel ssm;
    RestoreModel rm;
    ScheduleListModel slm;
    RestoreSubDirSelectorModel rsdsm;
    
    /* Cached MVCFactory class, looked up by name on first use */
	static Class mvcFactoryClassCache;

	public static MVCFactory getMVCFactory()
    {
        String osName = System.getProperty("os.name");
        String className = null;
    	// The logger is keyed by the MVCFactory class, which is fetched once through the class
    	// cache.
    	Logger logger = Logger.getLogger(mvcFactoryClassCache == null ? (mvcFactoryClassCache = classForName("com.qualatia.indelible.client.databackup.MVCFactory")) : mvcFactoryClassCache);
        if (mvcFactory == null)
        {
            
            // Only the exact os.name strings "Windows 2000" and "Mac OS X" select an
            // implementation. Any other name leaves className null, so Class.forName throws and
            // the catch below turns that into an InternalError.
            if (osName.equals("Windows 2000"))
                className = "com.qualatia.indelible.client.databackup.swingui.SwingMVCFactory";
            if (osName.equals("Mac OS X"))
            	className = "com.qualatia.indelible.client.databackup.cocoaui.CocoaMVCFactory";
            try {
                // The subclass needs a public no-argument constructor. A missing class, a missing
                // constructor or a failing constructor all end in the catch below.
                Class mvcFactoryClass = Class.forName(className);
                Class [] constructorArgClasses = new Class[0];
                Constructor mvcFactoryConstructor = mvcFactoryClass.getConstructor(constructorArgClasses);
                Object [] constructorArgs = new Object[0];
                mvcFactory = (MVCFactory)mvcFactoryConstructor.newInstance(constructorArgs);
            } catch (Exception e) {
                // Any failure is printed, logged and rethrown as an InternalError, so callers get
                // an unchecked error rather than a null factory.
                e.printStackTrace();
    	    	logger.error("Caught exception creating MVCFactory", e);
                throw new InternalError("Caught exception creating MVCFactory");
            } 
        }
        if (mvcFactory == null)
            throw new InternalError("System type " + osName + " is unknown");
        return mvcFactory;
    }
    
    public void setMainViewModel(MainViewModel newMVM)
    {
        mvm = newMVM;
    }

    public void setBackupStatusDisplayModel(BackupStatusDisplayModel newBSDM)
    {
        bsdm = newBSDM;
    }
    
    public void setSplashScreenModel(SplashScreenModel newSSM)
    {
        ssm = newSSM;
    }

    public void setRestoreModel(RestoreModel newRM)
    {
        rm = newRM;
    }

    public void setScheduleListModel(ScheduleListModel newSLM)
    {
        slm = newSLM;
    }

    /**
     * The int and boolean returns of these show methods carry the dialog's outcome back to the
     * caller.
     */
    public abstract void showSplashScreen(boolean showSplash);
    
    public abstract void showMainScreen(boolean showMain);

    public abstract boolean showMainScheduleDialog();
    
    public abstract int showRestoreDialog();
    
    public abstract int showRestoreSubDirSelectorDialog();
    
    public abstract void showScheduleListWindow(boolean b);

    public abstract int showRegistrationInfoEntryWindow();
    
    public abstract void showLogFileSelectorDialog();
    
    public abstract int showManageVersionsDialog();
    
    public abstract int showManageVersionsSubDirSelectorDialog();
    
    public abstract void enableMenuBar(boolean enable);
    
    public abstract void setLogFileSelectorModel(LogFileSelectorModel model);

    public abstract void setManageVersionsModel(ManageVersionsModel model);

    public abstract void setPreferencesModel(PreferencesModel model);

    public abstract void showDefaultSelectorDialog();

    public abstract int showDefaultSelectedDialog(Volume volume);

    public abstract boolean showNoDefaultDriveDialog();

    public abstract void showConnectionFailureDialog();

    public SplashScreenModel getSplashScreenModel()
    {
        return ssm;
    }
    
    public MainViewModel getMainViewModel()
    {
        return mvm;
    }
    
    public BackupStatusDisplayModel getBackupStatusDisplayModel()
    {
        return bsdm;
    }
    
    public RestoreModel getRestoreModel()
    {
        return rm;
    }
   
    public void setRestoreSubDirSelectorModel(RestoreSubDirSelectorModel newRsdsm)
    {
        rsdsm = newRsdsm;
    }
    
    public RestoreSubDirSelectorModel getRestoreSubDirSelectorModel()
    {
        return rsdsm;
    }
    
    public ScheduleListModel getScheduleListModel()
    {
        return slm;
    }

	public ExecutorControl getExecutorControl() {
		return executorControl;
	}

	public void setExecutorControl(ExecutorControl executorControl) {
		this.executorControl = executorControl;
	}
	
    public abstract void showPreferencesDialog();

	public abstract int showTrialExpiredScreen();

	public abstract void showIncorrectPermissionsDialog();

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * such as the logger expression above need no try block.
     */
    static Class classForName(String name) {
    	try {
    		return Class.forName(name);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
