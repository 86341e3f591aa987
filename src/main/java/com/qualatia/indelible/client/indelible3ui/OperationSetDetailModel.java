/*
 * Holds one set being edited as a group of child models and ties them together: destination,
 * backup sources, synchronize source, rules, three script lists, schedule and history. The
 * constructor installs vetoes that refuse overlapping or unusable sources and destinations, plus
 * listeners that recompute runnable and savable and mark the set changed. setOperationSet loads a
 * saved set into the children and newOperationSet empties them; both leave it unchanged.
 * getOperationSet builds a set back from the children and caches it until setChanged(true) drops
 * the cache. Loading passes this as source and the IgnoreSourcePropertyChangeAdapter listeners
 * skip it, so loading does not itself mark the set changed.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.client.mediasets.DatePatternVolumeSet;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.DestinationType;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.FilePath;
import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.scripting.Script;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * The editing model of one backup set: its name, sources, destination, rules, scripts and
 * schedule.  It turns the child models' changes into the changed, savable and runnable state, and
 * builds (and caches) the OperationSet they describe.
 */
public class OperationSetDetailModel extends IndelibleChangeModel
{
	public static final String kOperationSetPropertyName = "operationSet";
	public static final String kNamePropertyName = "name";
	public static final String kSavablePropertyName = "savable";
	public static final String kRunnablePropertyName = "runnable";
	public static final String kEditablePropertyName = "editable";
	/**
	 * The set property holding the scripts run before the backup starts.  The executor runs the
	 * set's before-execution scripts after the destination is mounted, and its after-execution
	 * scripts when the backup completes.
	 */
	public static final String kBeforeStartScriptsPropertyName = "beforeStartScripts";

	/**
	 * Holds the cached result of getOperationSet, or the loaded set; null means it must be
	 * rebuilt.
	 */
	private OperationSet operationSet;
	/**
	 * The id and owner come only from a loaded set; owner is copied into a rebuilt set, while the
	 * id is only returned by getOperationSetID.
	 */
	private OperationSetID id;
	private User owner;
	private String name;
	/**
	 * Written only by updateFlags.
	 */
	private boolean savable = false;
	private boolean runnable = false;
	private boolean editable;
	private SourceDestinationSelectorModel destinationModel = new SourceDestinationSelectorModel();
	private MultipleDVSelectorModel backupSetSourceModel = new MultipleDVSelectorModel();
	private VolumeDirectorySelectorModel synchronizeSetSourceModel = new VolumeDirectorySelectorModel();
	private RulesSelectorModel rulesSelectorModel = new RulesSelectorModel();
	/**
	 * beforeModel holds the set's before-start scripts property, afterModel its before-execution
	 * scripts and afterFinishModel its after-execution scripts, mapped the same way on load and on
	 * build.
	 */
	private ScriptListModel beforeModel = new ScriptListModel();
	private ScriptListModel afterModel = new ScriptListModel();
	private ScriptListModel afterFinishModel = new ScriptListModel();
	private ScheduleEventListModel scheduleModel = new ScheduleEventListModel();
	private HistoryModel historyModel = new HistoryModel();

	public OperationSetDetailModel()
	{
		// A new source or destination is checked before it is taken: a source and the destination
		// may not lie inside each other, and synchronization may not use the boot volume.
		VetoableChangeListener sourceChecker = new VetoableChangeListener()
		{
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
			{
				checkNewSource(evt);
			}
		};
		// Source vetoes cover both kinds of source model: a directory or volume added to a backup
		// set, and the one folder selected for synchronization.
		backupSetSourceModel.addVetoableChangeListener(MultipleDVSelectorModel.kDirectoryAdded, sourceChecker);
		backupSetSourceModel.addVetoableChangeListener(MultipleDVSelectorModel.kVolumeAdded, sourceChecker);
		synchronizeSetSourceModel.addVetoableChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, sourceChecker);
		VetoableChangeListener destinationChecker = new VetoableChangeListener()
		{
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
			{
				checkNewDestination(evt);
			}
		};
		// Both destination pickers are checked whatever the current type is; checkNewDestination
		// chooses the sources to compare by the backup type.
		destinationModel.getBackupVDModel().addVetoableChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, destinationChecker);
		destinationModel.getSynchronizeVDModel().addVetoableChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, destinationChecker);

		// Every change of a child that is not this model's own loading marks the set changed.
		IgnoreSourcePropertyChangeAdapter childChangedListener = new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				// Checks all six child flags rather than the event alone; the two source models
				// are not listed because their changes go through the listener below.
				if (destinationModel.isChanged() || rulesSelectorModel.isChanged() || beforeModel.isChanged()
						|| afterModel.isChanged() || afterFinishModel.isChanged() || scheduleModel.isChanged())
					setChanged(true);
			}
		};
		destinationModel.addPropertyChangeListener(kChangedPropertyName, childChangedListener);
		rulesSelectorModel.addPropertyChangeListener(kChangedPropertyName, childChangedListener);
		beforeModel.addPropertyChangeListener(kChangedPropertyName, childChangedListener);
		afterModel.addPropertyChangeListener(kChangedPropertyName, childChangedListener);
		afterFinishModel.addPropertyChangeListener(kChangedPropertyName, childChangedListener);
		scheduleModel.addPropertyChangeListener(kChangedPropertyName, childChangedListener);
		IgnoreSourcePropertyChangeAdapter sourceOrDestinationListener = new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				// A change of sources or destination may change runnable and, for a CD/DVD
				// destination, whether prestaging is forced; it always marks the set changed.
				updateFlags();
				checkForPrestageRequired();
				setChanged(true);
			}
		};
		backupSetSourceModel.addPropertyChangeListener(MultipleDVSelectorModel.kNumberOfItemsPropertyName, sourceOrDestinationListener);
		synchronizeSetSourceModel.addPropertyChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, sourceOrDestinationListener);
		destinationModel.addPropertyChangeListener(SourceDestinationSelectorModel.kDestinationPropertyName, sourceOrDestinationListener);
		destinationModel.addPropertyChangeListener(SourceDestinationSelectorModel.kBackupDestinationTypePropertyName, sourceOrDestinationListener);
		destinationModel.addPropertyChangeListener(SourceDestinationSelectorModel.kBackupTypePropertyName, new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				// A type change only recomputes the flags, since runnable tests different models
				// for synchronize and for backup.
				updateFlags();
			}
		});
	}

	/**
	 * Savable needs a name, and like runnable the sources and destination: for synchronization
	 * both folders, for a backup at least one source and a destination.
	 */
	protected void updateFlags()
	{
		boolean oldSavable = savable;
		boolean oldRunnable = runnable;
		// Example: a backup with two sources and a destination but a name of only spaces is
		// runnable and not savable.
		if (destinationModel.getBackupType() == BackupDestOption.kSynchronize)
			runnable = synchronizeSetSourceModel.isSelected() && destinationModel.getSynchronizeVDModel().isSelected();
		else
			runnable = backupSetSourceModel.getNumberOfItems() > 0 && destinationModel.isDestinationSelected();
		savable = runnable && name != null && name.trim().length() > 0;
		firePropertyChange(this, kRunnablePropertyName, oldRunnable, runnable);
		firePropertyChange(this, kSavablePropertyName, oldSavable, savable);
	}

	/**
	 * Only volume destinations are checked.  Boot volume and single files are refused for the types
	 * that cannot use them.
	 */
	protected void checkNewSource(PropertyChangeEvent evt) throws PropertyVetoException
	{
		// A source is refused only while the destination is a volume; with any other destination
		// type every source passes here.
		if (destinationModel.getBackupDestType() != DestinationType.kVolumeDestination)
			return;
		ClientFile srcRoot = getRootFromDirectoryOrVolume(evt.getNewValue());
		if (srcRoot == null)
			return;
		// Checks run in order: boot volume for synchronization, single file for a versioned
		// backup, then containment against the root of the destination picker that matches the
		// type. The first failure decides the message.
		if (destinationModel.getBackupType() == BackupDestOption.kSynchronize && isBootVolume(srcRoot))
			throw new PropertyVetoException(Internationalization.__("The boot volume cannot be used for synchronization"), evt);
		if (!srcRoot.isDirectory() && destinationModel.getBackupType() == BackupDestOption.kVersionedDest)
			throw new PropertyVetoException(Internationalization.__("Single files cannot be backed up with a versioned backup"), evt);
		ClientFile destRoot;
		if (destinationModel.getBackupType() != BackupDestOption.kSynchronize)
			destRoot = destinationModel.getBackupVDModel().getSelectedRoot();
		else
			destRoot = destinationModel.getSynchronizeVDModel().getSelectedRoot();
		// With no destination chosen yet containment cannot be checked; it is checked again when a
		// destination is picked.
		if (destRoot != null)
			checkSource(evt, destRoot, srcRoot);
	}

	/**
	 * The new destination is checked against every backup source, or against the synchronize
	 * source for synchronization.
	 */
	protected void checkNewDestination(PropertyChangeEvent evt) throws PropertyVetoException
	{
		ClientFile destRoot = getRootFromDirectoryOrVolume(evt.getNewValue());
		if (destRoot == null)
			return;
		// Unlike checkNewSource, this runs for every destination type; for a backup each source is
		// checked in turn and the first overlap vetoes.
		if (destinationModel.getBackupType() != BackupDestOption.kSynchronize)
		{
			for (Object curSource:backupSetSourceModel.getVolumesAndDirectories())
				checkSource(evt, destRoot, curSource);
		}
		else
		{
			// For synchronization, containment is checked before the boot volume, so an
			// overlapping boot volume reports the containment message.
			checkSource(evt, destRoot, synchronizeSetSourceModel.getSelected());
			if (isBootVolume(destRoot))
				throw new PropertyVetoException(Internationalization.__("The boot volume cannot be used for synchronization"), evt);
		}
	}

	/**
	 * Vetoes when either root lies inside the other on the same volume.
	 */
	public static void checkSource(PropertyChangeEvent evt, ClientFile destRoot, Object curSource) throws PropertyVetoException
	{
		// Anything that is not a ClientFile or a Volume, such as a null selection, is skipped.
		ClientFile srcRoot = getRootFromDirectoryOrVolume(curSource);
		if (srcRoot == null)
			return;
		int checkResult = checkForContainment(destRoot, srcRoot);
		// Result 1 means the destination path starts with the source path, e.g. destination
		// /Data/Backup with source /Data; result 2 is the reverse.
		if (checkResult == 1)
			throw new PropertyVetoException(MessageFormat.format(Internationalization.__("The destination {0} is within the source {1}"), destRoot.getAbsolutePath(), srcRoot.getAbsolutePath()), evt);
		if (checkResult == 2)
			throw new PropertyVetoException(MessageFormat.format(Internationalization.__("The destination {0} contains the source {1}"), destRoot.getAbsolutePath(), srcRoot.getAbsolutePath()), evt);
	}

	/**
	 * Only a ClientFile or a Volume yields a root.
	 */
	static ClientFile getRootFromDirectoryOrVolume(Object src)
	{
		if (src instanceof ClientFile)
			return (ClientFile)src;
		if (src instanceof Volume)
			return ((Volume)src).getRoot();
		return null;
	}

	/**
	 * Checks files within the same volume for containment
	 * @return 0 if no containment, 1 if A is contained in B, 2 if B is contained in A
	 */
	public static int checkForContainment(ClientFile fileA, ClientFile fileB)
	{
		// Files on different volumes never contain each other. Equal paths return 1, since A is
		// tested first.
		if (fileA.getVolume().equals(fileB.getVolume()))
		{
			FilePath pathA = FilePath.getFilePath((File)fileA);
			FilePath pathB = FilePath.getFilePath((File)fileB);
			if (pathA.startsWith(pathB))
				return 1;
			if (pathB.startsWith(pathA))
				return 2;
		}
		return 0;
	}

	/**
	 * True only for the root of the boot volume itself.
	 */
	public static boolean isBootVolume(ClientFile checkFile)
	{
		Volume checkVolume = checkFile.getVolume();
		// A folder on the boot volume is not the boot volume: only a path equal to the volume root
		// counts, and a file without a volume never does.
		return checkVolume != null && checkVolume.isBootVolume() && checkFile.getAbsolutePath().equals(checkVolume.getRoot().getAbsolutePath());
	}

	/**
	 * A CD/DVD destination must prestage the data when a source is on a remote volume.
	 */
	protected void checkForPrestageRequired()
	{
		if (destinationModel.getBackupDestType() != DestinationType.kCDDVDDestination)
			return;
		boolean mustPrestage = false;
		// Any one source on a remote volume forces prestaging.
		for (Object curSource:backupSetSourceModel.getVolumesAndDirectories())
		{
			Volume curSourceVolume = null;
			if (curSource instanceof Volume)
				curSourceVolume = (Volume)curSource;
			if (curSource instanceof ClientFile)
				curSourceVolume = ((ClientFile)curSource).getVolume();
			if (curSourceVolume != null && curSourceVolume.isRemote())
				mustPrestage = true;
		}
		// When forced, prestaging is locked on; otherwise it is only unlocked and the current
		// prestage setting is kept.
		if (mustPrestage)
		{
			destinationModel.getCDModel().setPrestageChangeable(this, false);
			destinationModel.getCDModel().setPrestageData(this, true);
		}
		else
			destinationModel.getCDModel().setPrestageChangeable(this, true);
	}

	/**
	 * Shows a saved set.  It starts out unchanged.
	 */
	public void setOperationSet(Object source, OperationSet inSet)
	{
		operationSet = inSet;
		// The cast requires a set whose OID is an OperationSetID.
		id = (OperationSetID)inSet.getOID();
		owner = inSet.getOwner();
		name = inSet.getName();
		rulesSelectorModel.getIncludeRulesModel().setRules(this, inSet.getIncludeRules());
		rulesSelectorModel.getExcludeRulesModel().setRules(this, inSet.getExcludeRules());
		beforeModel.setScripts(this, (Script [])inSet.getProperty(kBeforeStartScriptsPropertyName));
		afterModel.setScripts(this, inSet.getBeforeExecutionScripts());
		afterFinishModel.setScripts(this, inSet.getAfterExecutionScripts());
		// Backup sources are cleared up front for both kinds of set, so a synchronization set
		// leaves the backup source list empty.
		backupSetSourceModel.reset();
		try
		{
			if (inSet instanceof SynchronizationSet)
			{
				SynchronizationSet updateSet = (SynchronizationSet)inSet;
				// A synchronization set is loaded with incremental level 0; its secondary becomes
				// the destination and its primary's root the source.
				destinationModel.setBackupDestination(this, updateSet.getSecondary(), 0);
				synchronizeSetSourceModel.setSelected(this, updateSet.getPrimary().getDestRoot());
			}
			else
			{
				BackupSet updateSet = (BackupSet)inSet;
				// Only the first destination is shown.
				destinationModel.setBackupDestination(this, updateSet.getBackupDestinations()[0], updateSet.getIncrementalLevel());
				synchronizeSetSourceModel.setSelected(this, (ClientFile)null);
				for (BackupSrc curSource:updateSet.getBackupSrcs())
				{
					// A source the source model refuses is logged and skipped.
					try
					{
						backupSetSourceModel.addDirectoryOrFile(this, curSource.getSource());
					}
					catch (PropertyVetoException e)
					{
						// Loading goes on after a refused source, so a set can open with fewer
						// sources than it holds.
						Logger.getLogger(getClass()).error(new ErrorLogMessage("{0} rejected", new Serializable []{curSource}));
					}
				}
			}
		}
		catch (PropertyVetoException e)
		{
			// A veto from the destination or synchronize source ends the rest of the loading
			// block, but the flags and changed state are still set below.
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		// Flags and prestaging are recomputed directly because the listeners ignore events from
		// this.
		updateFlags();
		checkForPrestageRequired();
		setChanged(false);
		// Assigned again after setChanged, so the cache is inSet itself even if a setChanged(true)
		// during loading cleared it.
		operationSet = inSet;
		firePropertyChange(source, kOperationSetPropertyName, null, operationSet);
	}

	/**
	 * Starts a new, empty set.
	 */
	public void newOperationSet(Object source)
	{
		operationSet = null;
		id = null;
		owner = null;
		name = null;
		backupSetSourceModel.reset();
		try
		{
			synchronizeSetSourceModel.setSelected(this, (ClientFile)null);
		}
		catch (PropertyVetoException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		// Rules and destination are reset through their own reset; the schedule gets an empty
		// event array rather than null.
		destinationModel.reset();
		rulesSelectorModel.reset();
		beforeModel.setScripts(this, null);
		afterModel.setScripts(this, null);
		afterFinishModel.setScripts(this, null);
		scheduleModel.setEvents(this, new ScheduleEvent[0]);
		updateFlags();
		setChanged(false);
		// Fired with null as the new set, so listeners show an empty set.
		firePropertyChange(source, kOperationSetPropertyName, null, null);
	}

	/**
	 * The set the models describe; the same object is returned until a change.  Null when no
	 * destination is chosen or the set cannot be built.
	 */
	public OperationSet getOperationSet()
	{
		// A cached set is returned as is; the children are read only after a change has dropped
		// it.
		if (operationSet != null)
			return operationSet;
		try
		{
			LocalBackupDest goDest = destinationModel.getBackupDestination();
			OperationSet returnSet;
			// Null before a destination is chosen, and nothing is cached then.
			if (goDest == null)
				return null;
			if (goDest.getOptions().isSynchronize())
			{
				SynchronizationSet goSet = new SynchronizationSet();
				// The primary is always a fresh destination for the selected source root; its
				// stored info, if any, is read, but its options are replaced by the chosen ones
				// below.
				LocalFSBackupDest primary = LocalFSBackupDest.getLocalFSBackupDest(synchronizeSetSourceModel.getSelectedRoot());
				// Read the info already stored at the secondary so an existing synchronize
				// destination is used, with the options chosen.
				LocalFSBackupDest secondary = LocalFSBackupDest.getLocalFSBackupDest(((LocalFSBackupDest)goDest).getRoot());
				// If the secondary already stores synchronize info, that object becomes the
				// destination, keeping its stored info but taking the chosen options; otherwise
				// the model's destination is used as it is.
				if (secondary.hasInfo())
				{
					secondary.readInfo();
					if (secondary.getOptions().isSynchronize())
					{
						secondary.resetOptions();
						secondary.addOption(goDest.getOptions());
						goDest = secondary;
					}
				}
				if (primary.hasInfo())
					primary.readInfo();
				primary.resetOptions();
				primary.addOption(goDest.getOptions());
				goSet.setPrimary(primary);
				// The synchronize destination is taken to be a LocalFSBackupDest, here and where
				// the secondary is read above; any other kind throws ClassCastException, which the
				// catch logs and turns into null.
				goSet.setSecondary((LocalFSBackupDest)goDest);
				returnSet = goSet;
			}
			else
			{
				BackupSet goSet = new BackupSet();
				goSet.setIncrementalLevel(destinationModel.getIncrementalLevel());
				for (Object curRoot:backupSetSourceModel.getVolumesAndDirectories())
				{
					// FileList is tested before ClientFile and anything else is cast to Volume, so
					// a source of another kind throws ClassCastException and the build returns
					// null.
					if (curRoot instanceof FileList)
						goSet.addSourceRoot((FileList)curRoot);
					else if (curRoot instanceof ClientFile)
						goSet.addSourceRoot((ClientFile)curRoot);
					else
						goSet.addSourceRoot((Volume)curRoot);
				}
				// Only a CD/DVD destination without a media set gets one here, so a destination
				// that already has a media set keeps it.
				if (goDest instanceof LocalCDDVDBackupDest && ((LocalCDDVDBackupDest)goDest).getMediaSet() == null)
				{
					// The first source names the media set.
					BackupSrc backupSrc = goSet.getBackupSrcs()[0];
					String mediaSetBaseName = backupSrc.getName();
					// The base name is the trimmed source name plus a space, e.g. "Documents " for
					// a source named " Documents"; the copy returned by updateMediaSet is the one
					// attached.
					MediaSet cddvdSet = new DatePatternVolumeSet(mediaSetBaseName.trim()+' ', "");
					cddvdSet = ObjectStorage.getMediaSetStorage().updateMediaSet(cddvdSet);
					((LocalCDDVDBackupDest)goDest).setMediaSet(cddvdSet);
				}
				goSet.addBackupDest(goDest);
				returnSet = goSet;
			}
			// Exclude rules are added before include rules, each list in model order.
			for (Rule curRule:rulesSelectorModel.getExcludeRulesModel().getRules())
				returnSet.addExcludeRule(curRule);
			for (Rule curRule:rulesSelectorModel.getIncludeRulesModel().getRules())
				returnSet.addIncludeRule(curRule);
			returnSet.setProperty(kBeforeStartScriptsPropertyName, beforeModel.getScripts());
			returnSet.setBeforeExecutionScripts(afterModel.getScripts());
			returnSet.setAfterExecutionScripts(afterFinishModel.getScripts());
			if (owner != null)
				returnSet.setOwner(owner);
			if (name != null)
				returnSet.setName(name);
			// Cached until setChanged(true) clears it, so later calls return this same object.
			operationSet = returnSet;
			return returnSet;
		}
		catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception getting set"), e);
			return null;
		}
	}

	public OperationSetID getOperationSetID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(Object source, String newName)
	{
		String oldName = name;
		name = newName;
		// Fired before updateFlags, so name listeners run before savable is recomputed; the cached
		// set is then dropped.
		firePropertyChange(source, kNamePropertyName, oldName, newName);
		updateFlags();
		setChanged(true);
	}

	/**
	 * Marking the model changed drops the cached set, so the next getOperationSet rebuilds it.
	 */
	protected void setChanged(boolean newChanged)
	{
		if (newChanged)
			operationSet = null;
		setChanged(this, newChanged);
	}

	public boolean isRunnable()
	{
		return runnable;
	}

	public boolean isSavable()
	{
		return savable;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean newEditable)
	{
		boolean oldEditable = editable;
		editable = newEditable;
		// Only the destination and the two source models follow editability; the rules, script and
		// schedule models are not told here.
		destinationModel.setEditable(editable);
		backupSetSourceModel.setEditable(editable);
		synchronizeSetSourceModel.setEditable(editable);
		firePropertyChange(this, kEditablePropertyName, oldEditable, editable);
	}

	/**
	 * The destination the set would back up to; null when none is chosen.
	 */
	public BackupDest getBackupDestination()
	{
		// Asks the destination model directly, so the answer does not depend on the cached set.
		return destinationModel.getBackupDestination();
	}

	public SourceDestinationSelectorModel getSourceDestinationModel()
	{
		return destinationModel;
	}

	public MultipleDVSelectorModel getBackupSetSourceModel()
	{
		return backupSetSourceModel;
	}

	public VolumeDirectorySelectorModel getSynchronizeSetSourceModel()
	{
		return synchronizeSetSourceModel;
	}

	public RulesSelectorModel getRulesSelectorModel()
	{
		return rulesSelectorModel;
	}

	public ScriptListModel getBeforeModel()
	{
		return beforeModel;
	}

	public ScriptListModel getAfterModel()
	{
		return afterModel;
	}

	public ScriptListModel getAfterFinishModel()
	{
		return afterFinishModel;
	}

	public ScheduleEventListModel getScheduleModel()
	{
		return scheduleModel;
	}

	public HistoryModel getHistoryModel()
	{
		return historyModel;
	}
}
