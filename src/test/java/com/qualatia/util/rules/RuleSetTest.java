/*
 * Checks file selection rules against fixed paths: a RuleSet combining three rules, name patterns
 * with case and file-or-directory limits, and an include/exclude tree whose answers flip when
 * inverted. PathItem supplies only the name, path, kind and length that the rules read.
 */
package com.qualatia.util.rules;

import static org.junit.Assert.assertEquals;

import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.File;

import org.junit.Test;

public class RuleSetTest
{
	/**
	 * A path in the tree being scanned; only what the rules read.
	 */
	static class PathItem implements FileLike
	{
		String path;
		boolean directory;
		long length;

		PathItem(String path, boolean directory, long length)
		{
			this.path = path;
			this.directory = directory;
			this.length = length;
		}

		/**
		 * The name is the text after the last slash, e.g. /r/a.b.c gives a.b.c.
		 */
		public String getName() { return path.substring(path.lastIndexOf('/') + 1); }
		public String getAbsolutePath() { return path; }
		public FilePath getFilePath() { return FilePath.getFilePath(path); }
		public FileLike getChild(String childName) { return null; }
		public FileLike getChild(FilePath childPath) { return null; }
		public boolean isDirectory() { return directory; }
		public boolean isFile() { return !directory; }
		public boolean isMountPoint() { return false; }
		public long length() { return length; }
		public long totalLength() { return length; }
		public long lastModified() { return 0; }
		public String [] list() { return new String[0]; }
	}

	private static PathItem file(String path) { return new PathItem(path, false, 100); }
	private static PathItem dir(String path) { return new PathItem(path, true, 4096); }

	@Test
	public void excludeSetMatchesItsDirectoriesAndExtensionsOnly()
	{
		RuleSet excludes = new RuleSet();
		excludes.setName("excludes");
		excludes.addRule(new SubDirectoryOfRule(new File("/home/u/Library"), true));
		excludes.addRule(new ExtensionEqualsRule("tmp", true, false));
		excludes.addRule(new SizeGreaterThanRule(1));
		// init runs after all three rules are added and before any match; each match below comes
		// from a single rule.
		excludes.init();

		assertEquals(RuleMatch.kMatch, excludes.matchesRule(dir("/home/u/Library")));
		assertEquals(RuleMatch.kMatch, excludes.matchesRule(file("/home/u/Library/Prefs/a.plist")));
		assertEquals(RuleMatch.kMatch, excludes.matchesRule(file("/home/u/docs/x.TMP")));
		// With a limit of 1, the size rule matches this 2000-byte file but not the 100 given by
		// file().
		assertEquals(RuleMatch.kMatch, excludes.matchesRule(new PathItem("/home/u/docs/big.txt", false, 2000)));
		// LibraryOld only shares a text prefix with Library, so the subdirectory rule must compare
		// whole path components.
		assertEquals(RuleMatch.kNoMatch, excludes.matchesRule(file("/home/u/LibraryOld/a.txt")));
		assertEquals(RuleMatch.kNoMatch, excludes.matchesRule(file("/home/u/docs/x.tmpl")));
		assertEquals(RuleMatch.kNoMatch, excludes.matchesRule(dir("/home/u/docs.tmp")));
		// Removing index 0 drops the subdirectory rule added first, and the set's answer changes
		// without calling init again.
		excludes.removeRule(0);
		assertEquals(RuleMatch.kNoMatch, excludes.matchesRule(dir("/home/u/Library")));
	}

	@Test
	public void namePatternsMatchPathsOrNames()
	{
		NameRule infoContents = new NameRule("/**/.indelible-info/**", true, true);
		assertEquals(RuleMatch.kMatch, infoContents.matchesRule(file("/b/.indelible-info/inventory")));
		assertEquals(RuleMatch.kMatch, infoContents.matchesRule(dir("/b/sub/.indelible-info")));
		assertEquals(RuleMatch.kNoMatch, infoContents.matchesRule(file("/b/x.indelible-info/inventory")));

		NameRule dsStore = new NameRule(".DS_Store", true, false);
		assertEquals(RuleMatch.kMatch, dsStore.matchesRule(file("/b/c/.DS_Store")));
		// With these flags the name is matched case-sensitively and only against files.
		assertEquals(RuleMatch.kNoMatch, dsStore.matchesRule(dir("/b/c/.DS_Store")));
		assertEquals(RuleMatch.kNoMatch, dsStore.matchesRule(file("/b/c/.ds_store")));

		NameRule versions = new NameRule("/**/Versions/**", false, false);
		// Passing false for the first flag makes the comparison ignore case, so Versions matches
		// versions.
		assertEquals(RuleMatch.kMatch, versions.matchesRule(file("/d/versions/2020/a.txt")));
		assertEquals(RuleMatch.kNoMatch, versions.matchesRule(file("/d/current/a.txt")));

		assertEquals(RuleMatch.kMatch, new NameEqualsRule(".indelible-info", false, true).matchesRule(dir("/r/.Indelible-Info")));
		assertEquals(RuleMatch.kMatch, new NameStartsWithRule("a.b", true).matchesRule(file("/r/a.b.c")));
		assertEquals(RuleMatch.kNoMatch, new NameStartsWithRule("a.b", true).matchesRule(file("/r/axb.c")));
		assertEquals(RuleMatch.kMatch, new NameRule("*.jp?g", false).matchesRule(file("/r/Photo.JPEG")));
	}

	@Test
	public void includeExcludeTreeAndItsInversion()
	{
		IncludeExcludeRule rule = new IncludeExcludeRule();
		rule.setRoot("", false);
		rule.includeExclude("/a/b", true);
		rule.includeExclude("/a/b/skip", false);

		assertEquals(RuleMatch.kMatch, rule.matchesRule("/a/b/c"));
		// An ancestor of an included path matches too, since /a leads to the included /a/b.
		assertEquals(RuleMatch.kMatch, rule.matchesRule("/a"));
		assertEquals(RuleMatch.kNoMatch, rule.matchesRule("/a/x"));
		assertEquals(RuleMatch.kNoMatch, rule.matchesRule("/a/b/skip/y"));
		assertEquals(true, rule.nodeExists("/a/b/"));

		// Inversion flips each result checked below: paths outside /a/b now match, and those
		// inside it or leading to it do not.
		rule.setInverted(true);
		assertEquals(RuleMatch.kMatch, rule.matchesRule(file("/a/x")));
		assertEquals(RuleMatch.kNoMatch, rule.matchesRule(dir("/a")));
		assertEquals(RuleMatch.kNoMatch, rule.matchesRule(file("/a/b/c")));

		rule.setInverted(false);
		// Excluding /a/b removes the node beneath it, and /a stops matching since nothing below it
		// is included.
		rule.includeExclude("/a/b", false);
		assertEquals(false, rule.nodeExists("/a/b/skip"));
		assertEquals(RuleMatch.kNoMatch, rule.matchesRule("/a"));
	}
}
