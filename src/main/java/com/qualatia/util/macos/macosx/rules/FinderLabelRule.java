/*
 * Implements Rule with an empty init and a matchesRule that returns 0 for every file checked.
 */
package com.qualatia.util.macos.macosx.rules;

import com.qualatia.util.FileLike;
import com.qualatia.util.rules.Rule;

public class FinderLabelRule implements Rule {
	
	public FinderLabelRule()
	{
		
	}

	@Override
	public void init() {

	}

	@Override
	public int matchesRule(FileLike checkFile) {
		return 0;
	}

}
