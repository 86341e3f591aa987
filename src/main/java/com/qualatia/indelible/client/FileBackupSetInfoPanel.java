/*
 * Shows a single "Selected" checkbox that reflects whether one file is included in a backup set.
 * The caller passes the set and the file through setBackupSetAndFile, which stores both and
 * refreshes the checkbox from the set's answer.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class FileBackupSetInfoPanel extends JPanel implements ItemListener
{
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JCheckBox fileSelected = new JCheckBox();
	BackupSet backupSet;
	ClientFile file;

	public FileBackupSetInfoPanel()
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Both values are kept until the next call, and updateBoxes reads them again on each refresh.
	 */
	public void setBackupSetAndFile(BackupSet newBackupSet, ClientFile newFile)
	{
		backupSet = newBackupSet;
		file = newFile;
		updateBoxes();
	}
	
	/**
	 * Call this only after setBackupSetAndFile, because before that backupSet is still null.
	 */
	public void updateBoxes()
	{
		fileSelected.setSelected(backupSet.isFileIncluded(file));
	}

	public void itemStateChanged(ItemEvent evt)
	{
		
	}

	private void jbInit() throws Exception
	{
		fileSelected.setText("Selected");
		this.setLayout(gridBagLayout1);
		this.add(fileSelected, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

}
