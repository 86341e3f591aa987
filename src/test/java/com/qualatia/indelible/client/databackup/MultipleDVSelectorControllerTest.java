/*
 * Checks that when a row holding a file list is selected, MultipleDVSelectorController hands that
 * list to its view. The view is a stub that records only the selected row and the last list shown.
 * The UI factory comes from RulesSelectorControllerTest and is installed once for the class.
 */
package com.qualatia.indelible.client.databackup;

import static org.junit.Assert.assertSame;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.FileListIterator;
import com.qualatia.util.User;

import org.junit.BeforeClass;
import org.junit.Test;

public class MultipleDVSelectorControllerTest
{
	/**
	 * Stands for the sources list on screen, with one row selected.
	 */
	static class SelectorView implements MultipleDVSelectorViewIF
	{
		/**
		 * -1 means no row is selected. The test sets the row before it notifies the controller.
		 */
		int selectedRow = -1;
		FileList displayedFileList;

		public void setClient(DnDBrowserClientInterface client)
		{
		}

		public Object chooseDirectoryOrFile()
		{
			return null;
		}

		public void setModel(MultipleDVSelectorModel model)
		{
		}

		public int getSelectedRowNum()
		{
			return selectedRow;
		}

		public void enableAddButton(boolean b)
		{
		}

		public void enableRemoveButton(boolean b)
		{
		}

		public void setDisplayedFile(ClientFile displayFile)
		{
		}

		public void updateListDisplay()
		{
		}

		public void showBadFileDialog(String string)
		{
		}

		/**
		 * The one view call that has an effect here: it lets the test see which list the
		 * controller showed.
		 */
		public void setDisplayedFileList(FileList newValue)
		{
			displayedFileList = newValue;
		}
	}

	@BeforeClass
	public static void installUIFactory()
	{
		// Reuses the factory that reports the calling thread as the event thread.
		RulesSelectorControllerTest.installUIFactory();
	}

	@Test
	public void selectingAFileListRowShowsTheList() throws Exception
	{
		// A minimal list, with a name and a null iterator. The test compares identity only, so no
		// contents are needed.
		FileList savedSearch = new FileList()
		{
			public String getName()
			{
				return "Recent documents";
			}

			public FileListIterator getIterator(User user)
			{
				return null;
			}
		};
		SelectorView view = new SelectorView();
		MultipleDVSelectorModel model = new MultipleDVSelectorModel();
		MultipleDVSelectorController controller = new MultipleDVSelectorController();
		controller.setView(view);
		controller.setModel(model);
		// This is the only entry in the model, so it sits at row 0.
		model.addFileList(savedSearch);

		view.selectedRow = 0;
		// Cleared so the assertion can pass only if fileListSelected sets the list.
		view.displayedFileList = null;
		controller.fileListSelected();
		assertSame(savedSearch, view.displayedFileList);
	}
}
