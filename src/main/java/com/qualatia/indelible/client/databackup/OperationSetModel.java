/*
 * Holds the editing state for one backup or synchronization set. It wires sub-models for the
 * destination, the backup sources, the synchronize source, the rules and the before/after scripts,
 * and listens to their events. From those events it derives the runnable, savable and schedulable
 * flags, and its vetoable listeners refuse sources and destinations that nest inside each other or
 * that put the boot volume into a synchronize. setOperationSet loads an existing set into the
 * sub-models. getOperationSet builds a BackupSet or SynchronizationSet from them and caches it
 * until setChanged(true) discards the cache; newOperationSet clears everything for a fresh set.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupSet;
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
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Uses the inherited change model to fire plain and vetoable property events and to keep the
 * changed flag.
 */
public class OperationSetModel extends DataBackupChangeModel
{
	/**
	 * Property names this model fires; incrementalLevel, backupType and backupDestinationType are
	 * relayed unchanged from destinationModel's own events.
	 */
	public static final String kOperationSetPropertyName = "operationSet";
	public static final String kSavablePropertyName = "savable";
	public static final String kSchedulablePropertyName = "schedulable";
	public static final String kRunnablePropertyName = "runnable";
	public static final String kEditablePropertyName = "editable";
	public static final String kIncrementalLevelPropertyName = "incrementalLevel";
	public static final String kBackupTypePropertyName = "backupType";
	public static final String kBackupDestinationTypePropertyName = "backupDestinationType";
	public static final String kIgnoreFastStartInfoPropertyName = "ignoreFastStartInfo";
	public static final String kForceBaseLinePropertyName = "forceBaseLine";
	
	/**
	 * Cached set: non-null after setOperationSet or a successful getOperationSet, and reset to
	 * null by setChanged(true) so the next getOperationSet rebuilds it from the sub-models.
	 */
	OperationSet operationSet;
	/**
	 * The three flags are written only by updateFlags, which always gives all three the same
	 * value.
	 */
	private boolean savable = false;
	private boolean schedulable = false;
	private boolean runnable = false;
	/**
	 * Set from the loaded set's OID and cleared by newOperationSet; while non-null,
	 * getLongDescription asks the manager for a schedule description.
	 */
	private OperationSetID id;
	private BackupDestinationSelectorModel destinationModel = new BackupDestinationSelectorModel(false, true);
	private VolumeDirectorySelectorModel synchronizeSetSourceModel;
	private MultipleDVSelectorModel backupSetSourceModel = new MultipleDVSelectorModel();
	private RulesSelectorModel rulesSelectorModel = new RulesSelectorModel();
	private ScriptListModel beforeModel, afterModel;
	/**
	 * Copied onto sets built by getOperationSet when non-null, so a rebuilt set keeps the loaded
	 * set's owner.
	 */
	private User owner;
	private boolean editable;
	private boolean ignoreFastStartInfo, forceBaseLine;
	private int quickBackupSetIndex;
	/**
	 * Copied onto built sets when non-null; null leaves the new set's own default name.
	 */
	private String name;
	
	/**
	 * Builds the sub-models and wires every listener up front, so events from any sub-model reach
	 * this model before any set is loaded.
	 */
	public OperationSetModel()
	{
		synchronizeSetSourceModel = new VolumeDirectorySelectorModel();
		beforeModel = new ScriptListModel();
		afterModel = new ScriptListModel();
		
		// Relays the destination model's event as it is, through fireEventOnCorrectThread, so
		// listeners of this model see the same property name and values.
		destinationModel.addPropertyChangeListener(kIncrementalLevelPropertyName, new PropertyChangeListener()	{
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				OperationSetModel.this.fireEventOnCorrectThread(evt);
				
			}
		});

		destinationModel.addPropertyChangeListener(kBackupTypePropertyName, new PropertyChangeListener()	{
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				OperationSetModel.this.fireEventOnCorrectThread(evt);
				
			}
		});

		destinationModel.addPropertyChangeListener(kBackupDestinationTypePropertyName, new PropertyChangeListener()	{
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				OperationSetModel.this.fireEventOnCorrectThread(evt);
				
			}
		});
		
		// Before a new backup destination is accepted, a vetoable "changed" (current flag to true)
		// is fired first so listeners of this model can refuse the edit; then checkNewDestination
		// applies the containment and boot-volume checks, and either veto stops the selection.
		destinationModel.getBackupVDModel().addVetoableChangeListener("selected", new VetoableChangeListener()	{

			@Override
			public void vetoableChange(PropertyChangeEvent evt)
			throws PropertyVetoException 
			{
				OperationSetModel.this.fireVetoablePropertyChange(this, "changed", OperationSetModel.this.isChanged(), true);
				OperationSetModel.this.checkNewDestination(evt);
			}
			
		});
		
		// Same veto sequence as for the backup destination, applied to the synchronize destination
		// selector.
		destinationModel.getSynchronizeVDModel().addVetoableChangeListener("selected", new VetoableChangeListener()	{
			
			
			@Override
			public void vetoableChange(PropertyChangeEvent evt)
					throws PropertyVetoException {
				OperationSetModel.this.fireVetoablePropertyChange(this, "changed", OperationSetModel.this.isChanged(), true);
				OperationSetModel.this.checkNewDestination(evt);
			}
		});

		// The adapter is built with this model, which passes itself as the source when it loads
		// sub-models, so loading and user edits can be told apart; a destination change recomputes
		// the flags and marks the set changed.
		destinationModel.addPropertyChangeListener("destination", new IgnoreSourcePropertyChangeAdapter(this){
			@Override
			public void handlePropertyChange(PropertyChangeEvent evt) 
			{
				OperationSetModel.this.updateFlags(evt.getSource());
				OperationSetModel.this.setChanged(true);
			}
		});
		
		destinationModel.addPropertyChangeListener(kBackupDestinationTypePropertyName, new IgnoreSourcePropertyChangeAdapter(this) {
			
			@Override
			public void handlePropertyChange(PropertyChangeEvent evt) {
				OperationSetModel.this.updateFlags(evt.getSource());
				OperationSetModel.this.setChanged(true);
				
			}
		});
		
		// A directory added to the backup sources is checked against the selected destination
		// before it is accepted.
		backupSetSourceModel.addVetoableChangeListener("directoryAdded", new VetoableChangeListener()	{
			public void vetoableChange(PropertyChangeEvent evt)
			throws PropertyVetoException
			{
				OperationSetModel.this.fireVetoablePropertyChange(this, "changed", OperationSetModel.this.isChanged(), true);
				OperationSetModel.this.checkNewSource(evt);
			}
		});
		
		synchronizeSetSourceModel.addVetoableChangeListener("selected", new VetoableChangeListener()	{
			
			@Override
			public void vetoableChange(PropertyChangeEvent evt)
					throws PropertyVetoException {
				OperationSetModel.this.fireVetoablePropertyChange(this, "changed", OperationSetModel.this.isChanged(), true);
				OperationSetModel.this.checkNewSource(evt);
			}
		});
		
		
		// After the source list changes, the flags are recomputed, the CD/DVD prestage state is
		// refreshed for any remote source, and the set is marked changed, in that order.
		backupSetSourceModel.addPropertyChangeListener("directoryAdded", new IgnoreSourcePropertyChangeAdapter(this) {

			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt) {
				OperationSetModel.this.updateFlags(evt.getSource());
				OperationSetModel.this.checkForPrestageRequired();
				OperationSetModel.this.setChanged(true);
			}
			
		});
		
		backupSetSourceModel.addVetoableChangeListener("volumeAdded", new VetoableChangeListener()	{

			@Override
			public void vetoableChange(PropertyChangeEvent evt)
					throws PropertyVetoException {
				OperationSetModel.this.fireVetoablePropertyChange(this, "changed", OperationSetModel.this.isChanged(), true);
				OperationSetModel.this.checkNewSource(evt);
			}
			
		});
		
		backupSetSourceModel.addPropertyChangeListener("volumeAdded", new IgnoreSourcePropertyChangeAdapter(this) {

			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt) {
				OperationSetModel.this.updateFlags(evt.getSource());
				OperationSetModel.this.checkForPrestageRequired();
				OperationSetModel.this.setChanged(true);
			}
		});
		
		backupSetSourceModel.addPropertyChangeListener("directoryRemoved", new IgnoreSourcePropertyChangeAdapter(this) {

			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt) {
				OperationSetModel.this.updateFlags(evt.getSource());
				OperationSetModel.this.checkForPrestageRequired();
				OperationSetModel.this.setChanged(true);
			}
			
		});

		backupSetSourceModel.addPropertyChangeListener("volumeRemoved", new IgnoreSourcePropertyChangeAdapter(this) {

			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt) {
				OperationSetModel.this.updateFlags(evt.getSource());
				OperationSetModel.this.checkForPrestageRequired();
				OperationSetModel.this.setChanged(true);
			}
		});

		// Refuses a switch to synchronize when any source volume or the selected backup
		// destination volume is the boot volume.
		destinationModel.addVetoableChangeListener(kBackupTypePropertyName, new VetoableChangeListener()	{

			@Override
			public void vetoableChange(PropertyChangeEvent evt)
					throws PropertyVetoException {
				if (Integer.valueOf(BackupDestOption.kSynchronize).equals(evt.getNewValue()) && OperationSetModel.this.sourceOrDestinationIsBootVolume())
					throw new PropertyVetoException(Localizable.getString("MainView.BootVolumeCannotBeUsedForSyncMsg"), evt);
			}
			
		});
		
		// Only propagates true: a sub-model clearing its own changed flag never clears this
		// model's flag.
		destinationModel.addPropertyChangeListener("changed", new IgnoreSourcePropertyChangeAdapter(this) {

			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt) {
				if (destinationModel.isChanged())
					OperationSetModel.this.setChanged(true);
			}
		});
		
		
		beforeModel.addPropertyChangeListener("changed", new IgnoreSourcePropertyChangeAdapter(this){

			@Override
			public void handlePropertyChange(PropertyChangeEvent evt) {
				if (beforeModel.isChanged())
					OperationSetModel.this.setChanged(true);
			}
		});
		
		afterModel.addPropertyChangeListener("changed", new IgnoreSourcePropertyChangeAdapter(this){

			@Override
			public void handlePropertyChange(PropertyChangeEvent evt) {
				if (afterModel.isChanged())
					OperationSetModel.this.setChanged(true);
			}
		});
		rulesSelectorModel.addPropertyChangeListener("changed", new IgnoreSourcePropertyChangeAdapter(this) {

			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt) {
				if (rulesSelectorModel.isChanged())
					OperationSetModel.this.setChanged(true);
			}
		});
	}
	
	/**
	 * Recomputes the flags from scratch and fires each with its old value. Synchronize needs both
	 * a source and a synchronize destination. Any other type needs at least one source and either
	 * a selected directory or volume, or the CD/DVD destination type, which needs no selection.
	 * Example: two sources with CD/DVD chosen and nothing selected gives true for all three.
	 */
	protected void updateFlags(Object source)
	{
		boolean oldSavable = savable;
		boolean oldSchedulable = schedulable;
		boolean oldRunnable = runnable;
		
		schedulable = false;
		savable = false;
		runnable = false;
		if (destinationModel.getBackupType() == BackupDestOption.kSynchronize)
		{
			// Both a source and a destination must be selected
			if (synchronizeSetSourceModel.isSelected() && destinationModel.getSynchronizeVDModel().isSelected())
			{
					runnable = true;
					savable = true;
					schedulable = true;
			}
		}
		else
		{
			if (backupSetSourceModel.getNumberOfItems() > 0)
			{
				if (destinationModel.getBackupVDModel().isSelected() || destinationModel.getBackupDestType() == BackupDestinationSelectorModel.kCDDVDDestination)
				{
					runnable = true;
					savable = true;
					schedulable = true;
				}
			}
		}
		firePropertyChange(source, kRunnablePropertyName, oldRunnable, runnable);
		firePropertyChange(source, kSavablePropertyName, oldSavable, savable);
		firePropertyChange(source, kSchedulablePropertyName, oldSchedulable, schedulable);
	}

	/**
	 * Vetoes a new source only for volume destinations and only for sources that resolve to a file
	 * or volume root. Example: source /Data/a and selected destination /Data/a/backup on the same
	 * volume make checkForContainment(destination, source) return 1, and the selection is refused.
	 */
	protected void checkNewSource(PropertyChangeEvent evt) throws PropertyVetoException
	{
		if (destinationModel.getBackupDestType() != BackupDestinationSelectorModel.kVolumeDestination)
			return;
		Object newSrc = evt.getNewValue();
		if (newSrc == null)
			return;
		ClientFile srcRoot = getRootFromDirectoryOrVolume(newSrc);
		if (srcRoot == null)
			return;	// Sources that are neither files nor volumes are not checked
		if (destinationModel.getBackupType() == BackupDestOption.kSynchronize && isBootVolume(srcRoot))
			throw new PropertyVetoException(Localizable.getString("MainView.BootVolumeCannotBeUsedForSyncMsg"), evt);
		// A source that is not a directory, meaning a single file, is refused for versioned
		// destinations; a volume resolves to its root, which passes.
		if (!srcRoot.isDirectory() && destinationModel.getBackupType() == BackupDestOption.kVersionedDest)
			throw new PropertyVetoException(Localizable.getString("MainView.SingleFilesNotAllowedForVersionedMsg"), evt);
		// Check to see if the backup destination is selected
		VolumeDirectorySelectorModel vdModel;
		// Compares against whichever destination selector the current backup type uses.
		if (destinationModel.getBackupType() != BackupDestOption.kSynchronize)
			vdModel = destinationModel.getBackupVDModel();
		else
			vdModel = destinationModel.getSynchronizeVDModel();
		// Prefers the selected directory and falls back to the root of the selected volume; with
		// neither selected there is nothing to compare and the source is accepted.
		ClientFile destRoot = vdModel.getSelectedDirectory();
		if (destRoot == null)
		{
			Volume destVolume = vdModel.getSelectedVolume();
			if (destVolume == null)
				return;
			destRoot = destVolume.getRoot();
		}
		checkSource(evt,destRoot, srcRoot);
	}

	/**
	 * Applies only to CD/DVD destinations. If any source item lies on a remote volume, prestaging
	 * is switched on and locked. Otherwise it is only unlocked and its current value is kept.
	 * Items that are neither a Volume nor a ClientFile count as local.
	 */
	protected void checkForPrestageRequired() 
	{
		if (destinationModel.getBackupDestType() != BackupDestinationSelectorModel.kCDDVDDestination)
			return;
		boolean mustPrestage = false;
		for (int curSourceNum = 0; curSourceNum < backupSetSourceModel.getNumberOfItems(); curSourceNum++)
		{
			Object curSource = backupSetSourceModel.getItemAt(curSourceNum);
			Volume curSourceVolume = null;
			if (curSource instanceof Volume)
				curSourceVolume = (Volume)curSource;
			if (curSource instanceof ClientFile)
				curSourceVolume = ((ClientFile)curSource).getVolume();
			if (curSourceVolume != null && curSourceVolume.isRemote())
				mustPrestage = true;
		}
		if (mustPrestage)
		{
			destinationModel.cdModel.setPrestageChangeable(this, false);
			destinationModel.cdModel.setPrestageData(this, true);
		}
		else
			destinationModel.cdModel.setPrestageChangeable(this, true);	
	}

	/**
	 * Turns a selector value into a root to compare: a ClientFile is returned as is, a Volume
	 * gives its root, and anything else, including null, gives null.
	 */
	static ClientFile getRootFromDirectoryOrVolume(Object src) {
		ClientFile returnRoot = null;

		if (src instanceof ClientFile)
		{
			returnRoot = (ClientFile)src;
		}
		if (src instanceof Volume)
		{
			Volume srcVolume = (Volume)src;
			returnRoot = srcVolume.getRoot();
		}
		return returnRoot;
	}

	/**
	 * Checks a newly selected destination against every backup source, or against the single
	 * synchronize source when synchronizing. The containment checks run before the boot-volume
	 * check, so a nesting conflict is the message the user sees first.
	 */
	protected void checkNewDestination(PropertyChangeEvent evt)
		throws PropertyVetoException
	{
		if (destinationModel.getBackupDestType() != BackupDestinationSelectorModel.kVolumeDestination)
			return;
		Object newDest = evt.getNewValue();
		if (newDest == null)
			return;
		ClientFile destRoot = null;
		destRoot = getRootFromDirectoryOrVolume(newDest);
		if (destRoot == null)
			return;
		if (destinationModel.getBackupType() != BackupDestOption.kSynchronize)
		{
			Object [] sources = backupSetSourceModel.getVolumesAndDirectories();
			for (int curSrcNum = 0; curSrcNum < sources.length; curSrcNum++)
			{
				Object curSource = sources[curSrcNum];
				checkSource(evt, destRoot, curSource);
			}
		}
		else
		{
			Object curSource = synchronizeSetSourceModel.getSelected();
			checkSource(evt, destRoot, curSource);
		}
		if (destinationModel.getBackupType() == BackupDestOption.kSynchronize && isBootVolume(destRoot))
			throw new PropertyVetoException(Localizable.getString("MainView.BootVolumeCannotBeUsedForSyncMsg"), evt);
	}


	/**
	 * Throws a veto naming both paths when the destination lies inside the source (result 1) or
	 * the source lies inside the destination (result 2); a source that resolves to no root, or
	 * lies on another volume, passes.
	 */
	public static void checkSource(PropertyChangeEvent evt, ClientFile destRoot,
			Object curSource) throws PropertyVetoException {
		ClientFile srcRoot;
		srcRoot = null;
		srcRoot = getRootFromDirectoryOrVolume(curSource);
		if (srcRoot == null)
			return;
	
		int checkResult = checkForContainment(destRoot, srcRoot);
		if (checkResult == 1)
		{
			String message = MessageFormat.format(Localizable.getString("MainView.DestinationContainedWithinSource"),
					new Object [] {Localizable.getString("MainViewController.DestinationContainedStr"),
						destRoot.getAbsolutePath(), srcRoot.getAbsolutePath()});
			throw new PropertyVetoException(message, evt);
		}
		if (checkResult == 2)
		{
			String message = MessageFormat.format(Localizable.getString("MainView.SourceContainsDestination"),
					new Object [] {Localizable.getString("MainViewController.DestinationContainedStr"),
						destRoot.getAbsolutePath(), srcRoot.getAbsolutePath()});
			throw new PropertyVetoException(message, evt);
		}
	}

	/**
	 * Loads a set into the sub-models, then recomputes the flags and prestage state. It clears the
	 * changed flag last so the freshly loaded set starts unchanged, then announces the new set.
	 * setChanged(false) keeps the cache, so getOperationSet returns this same instance until an
	 * edit.
	 */
	public void setOperationSet(Object source, OperationSet inSet)
	{
		operationSet = inSet;
		id = (OperationSetID) operationSet.getOID();
		owner = operationSet.getOwner();
		if (operationSet instanceof SynchronizationSet)
			updateFromSynchronizationSet();
		else
			updateFromBackupSet();
		updateFlags(this);
		
		// For a synchronization set, name is taken only when it differs from the short
		// description; a backup set's name is already copied in updateFromBackupSet.
		if (!inSet.getName().equals(inSet.getShortDescription()))
			name = inSet.getName();
		checkForPrestageRequired();
		setChanged(false);
		firePropertyChange(source, kOperationSetPropertyName, null, operationSet);
	}
	
	/**
	 * Only the first destination is loaded. The destination type is set before the destination
	 * itself, and a destination of any other class leaves destinationModel as it was. The source
	 * list is reset first, and each source the source model vetoes is logged and skipped, so the
	 * rest still load.
	 */
	private void updateFromBackupSet() 
	{
		BackupSet updateSet = (BackupSet)operationSet;
		
		name = operationSet.getName();
		
		updateRules();
		updateScripts();
		
		backupSetSourceModel.reset();
		BackupDest [] dests = updateSet.getBackupDestinations();
		BackupDest destination = dests[0];
		if (destination instanceof LocalFSBackupDest)
		{
			destinationModel.setBackupDestType(this, BackupDestinationSelectorModel.kVolumeDestination);
			destinationModel.setBackupDestination(this, (LocalFSBackupDest)destination, updateSet.getIncrementalLevel());
		}
		if (destination instanceof LocalCDDVDBackupDest)
		{
			destinationModel.setBackupDestType(this, BackupDestinationSelectorModel.kCDDVDDestination);
			destinationModel.setBackupDestination(this, (LocalCDDVDBackupDest)destination, updateSet.getIncrementalLevel());
		}
		BackupSrc [] sources = updateSet.getBackupSrcs();
		for (int curSource = 0; curSource < sources.length; curSource++)
		{
			try 
			{
				backupSetSourceModel.addDirectoryOrFile(this, sources[curSource].getSource());
			} catch (PropertyVetoException e) 
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("{0} rejected", new Serializable []{sources[curSource]}));
			}
		}
	}
	
	/**
	 * Hands the set's before and after script arrays to the two script models, with this model as
	 * the source.
	 */
	private void updateScripts()
	{
		Script [] beforeScripts = operationSet.getBeforeExecutionScripts();
		Script [] afterScripts = operationSet.getAfterExecutionScripts();

		beforeModel.setScripts(this, beforeScripts);
		afterModel.setScripts(this, afterScripts);
	}
	
	/**
	 * Exclude rules load before include rules, and a single catch covers both, so a failure while
	 * reading include rules leaves the exclude rules already replaced.
	 */
	private void updateRules()
	{
		try
		{
			Rule[] newExcludeRules = operationSet.getExcludeRules();
			rulesSelectorModel.setExcludeRules(this, newExcludeRules);
			Rule[] newIncludeRules = operationSet.getIncludeRules();
			rulesSelectorModel.setIncludeRules(this, newIncludeRules);
		} catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Got exception when retrieving ignore rules"), e);
		}
	}

	/**
	 * Uses the cached set's description when one exists; otherwise it builds a description from
	 * the current sub-model state without creating a set. Source items of any other type leave
	 * null slots in the array passed on. When the set has an id and the manager returns a schedule
	 * description, that replaces the text rather than adding to it. A null result becomes the
	 * editing message.
	 */
	public String getLongDescription()
	{
		String returnDesc = null;
		if (operationSet != null)
			returnDesc = operationSet.getLongDescription();
		else
		{
			BackupDestOption options = destinationModel.getBackupOptions();
			if (options.isSynchronize())
			{
				// A file or a volume's root is wrapped as a file-system destination so
				// SynchronizationSet can describe it; with nothing selected the side stays null.
				Object curSrc = synchronizeSetSourceModel.getSelected();
				LocalBackupDest src = null;
				LocalBackupDest dest = null;
				if (curSrc != null)
				{
					if (curSrc instanceof ClientFile)
						src = LocalFSBackupDest.getLocalFSBackupDest((ClientFile)curSrc);
					if (curSrc instanceof Volume)
						src = LocalFSBackupDest.getLocalFSBackupDest(((Volume)curSrc).getRoot());
				}
				Object curDest = destinationModel.getSynchronizeVDModel().getSelected();
				if (curDest != null)
				{
					if (curDest instanceof ClientFile)
						dest = LocalFSBackupDest.getLocalFSBackupDest((ClientFile)curDest);
					if (curDest instanceof Volume)
						dest = LocalFSBackupDest.getLocalFSBackupDest(((Volume)curDest).getRoot());
				}
				returnDesc = SynchronizationSet.getLongDescription(src, dest, options);
			}
			else
			{
				BackupSrc [] srcs = new BackupSrc[backupSetSourceModel.getNumberOfItems()];
				for (int curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
				{
					Object curSrc = backupSetSourceModel.getItemAt(curSrcNum);
					if (curSrc instanceof ClientFile)
						srcs[curSrcNum] = new BackupSrc((ClientFile)curSrc);
					if (curSrc instanceof Volume)
						srcs[curSrcNum] = new BackupSrc((Volume)curSrc);
					if (curSrc instanceof FileList)
						srcs[curSrcNum] = new BackupSrc((FileList)curSrc);
				}
				BackupDest [] dests = new BackupDest[1];
				dests[0] = destinationModel.getBackupDestination();
				// Copies the rules into lists in the selector's order so the description matches
				// what a built set would carry.
				Vector<Rule> includeRules = new Vector<Rule>();
				Vector<Rule> excludeRules = new Vector<Rule>();
				for (int curRuleNum = 0; curRuleNum < rulesSelectorModel.getNumExcludeRules(); curRuleNum++)
					excludeRules.add(rulesSelectorModel.getExcludeRule(curRuleNum));
				for (int curRuleNum = 0; curRuleNum < rulesSelectorModel.getNumIncludeRules(); curRuleNum++)
					includeRules.add(rulesSelectorModel.getIncludeRule(curRuleNum));
				returnDesc = BackupSet.getLongDescription(srcs, dests, options, destinationModel.getIncrementalLevel(), includeRules, excludeRules);
			}
		}
		if (returnDesc != null)
		{
			if (id != null)
			{
				try {
					String scheduleDescription = OperationSetManager.getOperationSetManager().getScheduleDescriptionForSet(id);
					if (scheduleDescription != null)
						returnDesc = scheduleDescription;
				} catch (RemoteException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				} catch (IOException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
		else
			returnDesc = Localizable.getString("OperationSetModel.EditingSetDisplayMsg");
		return returnDesc;
	}
	/**
	 * Loads the secondary as a volume destination with incremental level 0 and selects the
	 * primary's root as the synchronize source; if that selection is vetoed it is logged and the
	 * source stays as it was.
	 */
	private void updateFromSynchronizationSet()
	{
		SynchronizationSet updateSet = (SynchronizationSet)operationSet;

		updateRules();
		updateScripts();
		
		BackupDest destination = updateSet.getSecondary();
		if (destination instanceof LocalFSBackupDest)
		{
			destinationModel.setBackupDestType(this, BackupDestinationSelectorModel.kVolumeDestination);
			destinationModel.setBackupDestination(this, (LocalFSBackupDest)destination, 0);
		}
		LocalFSBackupDest source = updateSet.getPrimary();
		try {
			synchronizeSetSourceModel.setSelected(source.getDestRoot());
		} catch (PropertyVetoException e) 
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}

	}
	
	

	/**
	 * Returns the cached set, or builds one and caches it. Returns null when there is no
	 * destination or when any step throws, including a missing synchronize source, whose cast and
	 * getRoot throw and land in the catch. Rules, scripts, owner and name are added to either kind
	 * of set after its sources and destinations.
	 */
	public OperationSet getOperationSet()
	{
		if (operationSet == null)
		{
			try
			{
				LocalBackupDest goDest = destinationModel.getBackupDestination();
				OperationSet returnSet;
				if (goDest == null)
					return null;
				if (goDest.getOptions().isSynchronize())
				{
					SynchronizationSet goSet = new SynchronizationSet();
					LocalFSBackupDest primary = null;
					Object source = synchronizeSetSourceModel.getSelected();
					ClientFile primaryRoot;
					if (source instanceof ClientFile)
					{
						primaryRoot = (ClientFile)source;
					}
					else
					{
						primaryRoot = ((Volume)source).getRoot();
					}
					primary = LocalFSBackupDest.getLocalFSBackupDest(primaryRoot);
					// Read the info already stored at the secondary so its existing options are picked up
					LocalFSBackupDest secondary = LocalFSBackupDest.getLocalFSBackupDest(((LocalFSBackupDest)goDest).getRoot());
					secondary.readInfo();
					if (secondary.getOptions().isSynchronize())	// Already a synchronize destination, so use it with the chosen options
					{
						secondary.resetOptions();
						secondary.addOption(goDest.getOptions());
						goDest = secondary;						
					}
					// The primary reads its stored info and then takes exactly the destination's
					// options, so both sides of the pair agree.
					primary.readInfo();
					primary.resetOptions();
					primary.addOption(goDest.getOptions());
					goSet.setPrimary(primary);
					goSet.setSecondary((LocalFSBackupDest)goDest);
					returnSet = goSet;
				}
				else
				{
					BackupSet goSet = new BackupSet();
					goSet.setIncrementalLevel(destinationModel.getIncrementalLevel());
					// FileList is tested before ClientFile and any other item is treated as a
					// Volume, so the source model must hold only these three kinds.
					for (int sourceNum = 0; sourceNum < backupSetSourceModel.getNumberOfItems(); sourceNum++)
					{
						Object curRoot = backupSetSourceModel.getItemAt(sourceNum);
						if (curRoot instanceof FileList)
							goSet.addSourceRoot((FileList)curRoot);
						else
						if (curRoot instanceof ClientFile)
							goSet.addSourceRoot((ClientFile)curRoot);
						else
							goSet.addSourceRoot((Volume)curRoot);
					}
					if (goDest instanceof LocalCDDVDBackupDest)
					{
						LocalCDDVDBackupDest cddvdDest = (LocalCDDVDBackupDest)goDest;
						
						// The media set is named after the first source: its file list name,
						// directory name or volume name, trimmed with one space appended, e.g.
						// "Photos" becomes "Photos ". With no sources the array index throws and
						// the method returns null.
						String mediaSetBaseName = "Media Set";
						BackupSrc backupSrc = goSet.getBackupSrcs()[0];
						if (backupSrc.getFileList() != null)
							mediaSetBaseName = backupSrc.getFileList().getName();
						else
						if (backupSrc.getSourceDirectory() != null)
							mediaSetBaseName = backupSrc.getSourceDirectory().getName();
						else
							mediaSetBaseName = backupSrc.getVolume().getVolumeName();
						MediaSet cddvdSet = new DatePatternVolumeSet(mediaSetBaseName.trim()+' ', "");
						// The media set instance returned by storage, not the local one, is
						// attached to the destination.
						cddvdSet = ObjectStorage.getMediaSetStorage().updateMediaSet(cddvdSet);
						cddvdDest.setMediaSet(cddvdSet);
					}
					goSet.addBackupDest(goDest);
					returnSet = goSet;
				}
				for (int curRuleNum = 0; curRuleNum < rulesSelectorModel.getNumExcludeRules(); curRuleNum++)
					returnSet.addExcludeRule(rulesSelectorModel.getExcludeRule(curRuleNum));
				for (int curRuleNum = 0; curRuleNum < rulesSelectorModel.getNumIncludeRules(); curRuleNum++)
					returnSet.addIncludeRule(rulesSelectorModel.getIncludeRule(curRuleNum));

				returnSet.setBeforeExecutionScripts(beforeModel.getScripts());
				returnSet.setAfterExecutionScripts(afterModel.getScripts());
				if (owner != null)
					returnSet.setOwner(owner);
				if (name != null)
					returnSet.setName(name);
				// Caching the built set means repeated calls return the same instance until an
				// edit calls setChanged(true).
				operationSet = returnSet;
				return returnSet;
			} catch (Exception e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception getting set"), e);
				return null;
			}
		}
		return operationSet;
	}
	
	/**
	 * Clears the identity fields and every sub-model, marks the model changed, which also drops
	 * any cached set, and makes it editable. It then fires the set property with null values and
	 * recomputes the flags last, after all resets.
	 */
	public void newOperationSet(Object source)
	{
		id = null;
		owner = null;
		name = null;
		backupSetSourceModel.reset();
		try 
		{
			synchronizeSetSourceModel.setSelected((ClientFile)null);
		} catch (PropertyVetoException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		destinationModel.reset();
		rulesSelectorModel.reset();
		beforeModel.reset();
		afterModel.reset();
		setChanged(true);
		setEditable(true);
		fireEvent(new PropertyChangeEvent(source, kOperationSetPropertyName, null, null));
		updateFlags(this);
	}
	
	public boolean isRunnable() {
		return runnable;
	}

	public boolean isSavable() {
		return savable;
	}

	public boolean isSchedulable() {
		return schedulable;
	}

	/**
	 * These getters expose the live sub-models, so a view bound to them edits this model's state
	 * directly.
	 */
	public BackupDestinationSelectorModel getDestinationModel() {
		return destinationModel;
	}

	public MultipleDVSelectorModel getBackupSetSourceModel() {
		return backupSetSourceModel;
	}

	public VolumeDirectorySelectorModel getSynchronizeSetSourceModel() {
		return synchronizeSetSourceModel;
	}

	public RulesSelectorModel getRulesSelectorModel() {
		return rulesSelectorModel;
	}
	public ScriptListModel getAfterModel() {
		return afterModel;
	}

	public ScriptListModel getBeforeModel() {
		return beforeModel;
	}

	/**
	 * Checks files within the same volume for containment
	 * @param fileA 
	 * @param fileB
	 * @return 0 if no containment, 1 if A is contained in B, 2 if B is contained in A
	 */
	public static int checkForContainment(ClientFile fileA, ClientFile fileB)
	{
		// Both files must be File instances for the FilePath casts; files on different volumes
		// always give 0. The A-in-B test runs first, so when each path starts with the other, 1
		// wins. Example: A /Data/a/b and B /Data/a on one volume give 1.
		int returnVal = 0;
		
		if (fileA.getVolume().equals(fileB.getVolume()))
		{
			FilePath pathA = FilePath.getFilePath((File)fileA);
			FilePath pathB = FilePath.getFilePath((File)fileB);
			if (pathA.startsWith(pathB))
				return 1;
			if (pathB.startsWith(pathA))
				returnVal = 2;	
		}
		return returnVal;
	}

	/**
	 * Returns true if a source volume or the selected destination volume is the boot volume
	 * @return
	 */
	public boolean sourceOrDestinationIsBootVolume()
	{
		// Only whole Volume items among the sources count, so a directory on the boot volume does
		// not; of the destinations only the backup selector's volume is checked.
		for (int curSourceItemNum = 0; curSourceItemNum < backupSetSourceModel.getNumberOfItems(); curSourceItemNum++)
		{
			Object curSourceItem = backupSetSourceModel.getItemAt(curSourceItemNum);
			if (curSourceItem instanceof Volume && ((Volume)curSourceItem).isBootVolume())
				return true;
		}
		Volume destVolume = destinationModel.getBackupVDModel().getSelectedVolume();
		if (destVolume != null && destVolume.isBootVolume())
			return true;
		return false;
	}
	
	/**
	 * True only when the file is the boot volume's root itself, compared by absolute path; a
	 * folder on the boot volume, or a file with no volume, gives false.
	 */
	public static boolean isBootVolume(ClientFile checkFile)
	{
		if (checkFile != null)
		{
			Volume checkVolume = checkFile.getVolume();
			if (checkVolume != null && checkVolume.isBootVolume() && checkFile.getAbsolutePath().equals(checkVolume.getRoot().getAbsolutePath()))
				return true;
		}
		return false;
	}


	public boolean isEditable() 
	{
		return editable;
	}

	/**
	 * Passing true discards the cached set so getOperationSet rebuilds it from the edited
	 * sub-models; passing false keeps the cache.
	 */
	protected void setChanged(boolean newChanged)
	{
		if (newChanged)
			operationSet = null;
		super.setChanged(this, newChanged);
	}
	
	/**
	 * Pushes the flag down to the destination, source and script sub-models before firing the
	 * editable change.
	 */
	public void setEditable(boolean editable) 
	{
		boolean oldEditable = this.editable;
		this.editable = editable;
		
		destinationModel.setEditable(editable);
		backupSetSourceModel.setEditable(editable);
		synchronizeSetSourceModel.setEditable(editable);
		beforeModel.setEditable(editable);
		afterModel.setEditable(editable);
		firePropertyChange(this, kEditablePropertyName, oldEditable, editable);
	}

	/**
	 * These accessors delegate to destinationModel and keep no state here, so its own events and
	 * vetoes apply.
	 */
	public int getBackupDestType() 
	{
		return destinationModel.getBackupDestType();
	}

	/**
	 * Unlike setBackupDestType(Object, int) used when loading, this version can be vetoed and lets
	 * that veto reach the caller.
	 */
	public void setBackupDestType(int destinationType)
			throws PropertyVetoException 
	{
		destinationModel.setBackupDestType(destinationType);

	}

	public int getBackupType()
	{
		return destinationModel.getBackupType();
	}
	
	public void setBackupType(int newBackupType)
	{
		destinationModel.setBackupType(newBackupType);
	}
	
	public int getIncrementalLevel() 
	{
		return destinationModel.getIncrementalLevel();
	}

	public void setIncrementalLevel(int inIncrementalLevel) 
	{
		destinationModel.setIncrementalLevel(inIncrementalLevel);		
	}
	
	public void setCreateNewFolders(boolean inCreateNewFolders)
	{
		destinationModel.setCreateNewFolders(inCreateNewFolders);
	}
	
	public BackupDest getBackupDestination() 
	{
		return destinationModel.getBackupDestination();
	}

		
	/**
	 * Reads the backup selector only; a synchronize destination is not returned here.
	 */
	public ClientFile getSelectedDestinationDirectory() 
	{
		return destinationModel.getBackupVDModel().getSelectedDirectory();
	}

	public Volume getSelectedDestinationVolume() 
	{
		return destinationModel.getBackupVDModel().getSelectedVolume();
	}

	public boolean isForceBaseLine()
	{
		return forceBaseLine;
	}

	/**
	 * The change is fired every time, but the set is marked changed, dropping any cached set, only
	 * when the value really differs.
	 */
	public void setForceBaseLine(boolean forceBaseLine)
	{
		boolean oldForceBaseLine = this.forceBaseLine;
		this.forceBaseLine = forceBaseLine;
		firePropertyChange(kForceBaseLinePropertyName, oldForceBaseLine, forceBaseLine);
		if (oldForceBaseLine != forceBaseLine)
			setChanged(true);
	}


	public boolean isIgnoreFastStartInfo()
	{
		return ignoreFastStartInfo;
	}


	/**
	 * Same pattern as setForceBaseLine: always fires, and marks the set changed only on a real
	 * change.
	 */
	public void setIgnoreFastStartInfo(boolean ignoreFastStartInfo)
	{
		boolean oldIgnoreFastStartInfo = this.ignoreFastStartInfo;
		this.ignoreFastStartInfo = ignoreFastStartInfo;
		firePropertyChange(kIgnoreFastStartInfoPropertyName, oldIgnoreFastStartInfo, ignoreFastStartInfo);
		if (oldIgnoreFastStartInfo != ignoreFastStartInfo)
			setChanged(true);
	}
}
