/*
 * Stand-in for the maker's analysis library, which no registry serves: only the constant that
 * 008's MapReduceLogAppender reads. The install root is named BIOSCOPEROOT, as 004 AppRunnerCmd
 * and 006 Config read it.
 */
package com.apldbio.aga.analysis;

public class GlobalConstants {
	public static final String SYSTEM_ROOT_NAME = "BIOSCOPEROOT";
}
