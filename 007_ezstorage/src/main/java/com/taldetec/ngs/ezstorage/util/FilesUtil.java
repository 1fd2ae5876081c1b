package com.taldetec.ngs.ezstorage.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

// TODO: many of the methods in this class have conflicts with utility classes from io
// Consider removing most of those in favor of teh stargs
// provided by the open source packages.
// Just make sure these are more efficient, in which case
// they should operate entirely by byte-streams and possibly
// by connecting streams directly to one another through pipes

public abstract class FilesUtil {
    /**
     * %s receives the folder.
     */
    private static final String FOLDER_PERMISSION_FORMAT = "Unable to make folder '%s'. Check permissions.";

    /**
     * Appends the paths of all non-directory entries under start, depth first. A start that is not
     * a directory, even a missing one, is added itself.
     */
    public static void getAllPaths(File start, List<String> paths) {
        if (start.isDirectory()) {
            File[] files = start.listFiles();
            if (files == null) {
                // paths is left untouched
                return;
            }
            // Sorting File objects orders entries by path name, not by the order in which the
            // filesystem lists them.
            Arrays.sort(files);
            for (File path : files) {
                getAllPaths(path, paths);
            }
        } else {
            paths.add(start.getPath());
        }
    }

    /**
     * Delete all files in the given file system snippet recursively.
     *
     * @param gonner
     * @throws IOException
     */
    public static void deleteAll(File gonner) throws IOException {
        if (!gonner.exists()) {
            return;
        }

        if (gonner.isDirectory()) {
            File[] files = gonner.listFiles();
            if (files == null) {
                // The directory is not readable. Kick the can up the stack for further cleanup
                return;
            }

            for (File file : files) {
                deleteAll(file);
            }
        }
        // Throws only if the file is still present, so a file that disappeared in the meantime is
        // not an error.
        if (!gonner.delete() && gonner.exists()) {
            throw new IOException("Unable to delete " + gonner.getPath());
        }
    }

    /**
     * Delete all files in the given file system snippet recursively.
     * @param gonner
     * @see {@link org.apache.commons.io.FileUtils#deleteQuietly(File file)}
     */
    public static void deleteAllQuietly(File gonner) {
        if (!gonner.exists()) {
            return;
        }

        if (gonner.isDirectory()) {
            File[] files = gonner.listFiles();
            if (files == null) {
                return;
            }

            for (File file : files) {
                deleteAllQuietly(file);
            }
        }
        gonner.delete();
    }

    /**
     * Delete all files and directories in the given file system snippet recursively,
     * leaving files that match the given regular expression. Result is a directory
     * containing only those files. Return the amount of space recovered.
     * @param gonner
     * @param regex
     * @return
     */
    public static long deleteAllExceptQuietly(File gonner, String regex) {
        if (!gonner.exists()) {
            return 0;
        }
        FilePreserver preserver = new FilePreserver(regex);

        return preserver.deleteAllExceptMine(gonner);
    }

    /*
     *
     * Copy the source directory under the destination directory.
     * First then create a directory equals to source directory name.
     * copy all files from source then
     *
     */
    public static void copyAll(File frompathname, File topathname) throws IOException {

        File newdir = new File(topathname, frompathname.getName());
        newdir.mkdirs();

        File[] files = frompathname.listFiles();
        // If the source is unreadable or not a directory, only the new empty directory is left
        // behind.
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory())
                copyAll(file, newdir);
            else {
                File newfile = new File(newdir, file.getName());
                copyFile(file, newfile);
            }

        }
    }

    /*
	 * 
	 * Copy a single file to the destination path where source and destination
	 * can have different names
	 * 
	 */
    public static void copyFile(File source, File dest) throws IOException {
        // A directory destination receives a file named after the source.
        if (dest.isDirectory()) {
            dest = new File(dest, source.getName());
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);
            copy(fis, fos);
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    public static void copy(FileInputStream sourceStream, FileOutputStream destStream) throws IOException {
        FileChannel fcin = sourceStream.getChannel();
        FileChannel fcout = destStream.getChannel();
        // Copies the whole file from position 0 through the channels, regardless of the streams'
        // current positions.
        long size = fcin.size();
        long position = 0;
        while (position < size) {
            long moved = fcin.transferTo(position, size - position, fcout);
            if (moved <= 0) {
                break;
            }
            position += moved;
        }
    }

    /**
     * Find all files in the given directory that match the given wildcard expression.
     *
     * @param matchDir
     * @param pattern
     * @return
     */
    public static String[] findFiles(File matchDir, final String pattern) {
        // The wildcards * and ? are matched against entry names only, not full paths.
        WildcardFileFilter filter = new WildcardFileFilter(pattern);
        return findFiles(matchDir, filter);
    }

    /**
     * Find all files in the given directory that pass the given filter.
     *
     * @param matchDir
     * @param filter
     * @return
     */
    public static String[] findFiles(File matchDir, WildcardFileFilter filter) {
        String[] tagFiles = matchDir.list(filter);
        if (tagFiles != null) {
            for (int j = 0; j < tagFiles.length; j++) {
                // Names from list() are prefixed with matchDir; for example, dir "in" with "x.csv"
                // gives "in/x.csv".
                tagFiles[j] = new File(matchDir, tagFiles[j]).getPath();
            }
        } else {
            // A missing or unreadable directory yields an empty array rather than null.
            tagFiles = new String[0];
        }
        return tagFiles;
    }

    /**
     * Find all files in the given directory that pass the given filter.
     *
     * @param matchDir
     * @param filter
     * @return
     */
    public static File[] findFiles(File matchDir, FileFilter filter) {
        File[] files = matchDir.listFiles(filter);
        // A missing or unreadable directory yields an empty array rather than null.
        if (files == null)
            files = new File[0];
        return files;
    }

    /**
     * Unlike copyAll, the entries go directly into destinationDir without a wrapping directory
     * named after the source.
     */
    public static void copyContents(File sourceDir, File destinationDir) throws IOException {
        File[] content = sourceDir.listFiles();
        for (File togo : content) {
            if (togo.isDirectory()) {
                copyAll(togo, destinationDir);
            } else {
                File resultFile = new File(destinationDir, togo.getName());
                copyFile(togo, resultFile);
            }
        }
    }

    /**
     * Empties the directory but keeps it. Subdirectory failures throw through deleteAll, while
     * failed deletes of plain files are ignored.
     */
    public static void deleteContents(File intermediate) throws IOException {
        File[] content = intermediate.listFiles();
        if (content == null) return;   // there may be no permissions to read
        for (File togo : content) {
            if (togo.isDirectory()) {
                deleteAll(togo);
            } else {
                togo.delete();
            }
        }
    }

    /**
     * Deletes only non-directory entries and leaves the directory tree in place.
     */
    public static void deleteAllFiles(File intermediate) throws IOException {
        File[] content = intermediate.listFiles();
        for (File togo : content) {
            if (togo.isDirectory()) {
                deleteAllFiles(togo);
            } else {
                togo.delete();
            }
        }
    }

    private static class FilePreserver {
        FileFilter filter;

        public FilePreserver(String regex) {
            // A null or empty regex protects nothing, so everything is deleted.
            final Pattern pattern = (regex == null || regex.isEmpty()) ? null : Pattern.compile(regex);
            filter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pattern == null) return true;               // accept everything
                    String path = pathname.getPath();
                    Matcher matcher = pattern.matcher(path);
                    // The filter lets through entries that may be deleted. The regex must match
                    // the whole path as built from the starting File, not just the name:
                    // ".*\\.log" keeps "a/b.log".
                    boolean ok = !matcher.matches();
                    return ok;
                }
            };
        }

        /**
         * A directory whose path matches is skipped entirely, contents included, because
         * listFiles(filter) never returns it.
         */
        public long deleteAllExceptMine(File gonner) {
            long reclaimed = 0;
            File[] content = gonner.listFiles(filter);
            if (content != null) {
                for (File togo : content) {
                    if (togo.isDirectory()) {
                        reclaimed += deleteAllExceptMine(togo);
                    } else {
                        reclaimed += togo.length();
                        togo.delete();
                    }
                }
            }
            // Deleting the directory fails silently while protected files remain inside it, so it
            // stays in place.
            if (filter.accept(gonner)) {
                reclaimed += gonner.length();
                gonner.delete();
            }
            return reclaimed;
        }

        public void deleteAllFilesExceptMine(File gonner) {
            File[] content = gonner.listFiles(filter);
            if (content != null) {
                for (File togo : content) {
                    if (togo.isDirectory()) {
                        deleteAllFilesExceptMine(togo);
                        togo.delete();
                    } else {
                        togo.delete();
                    }
                }
            } else {
                gonner.delete();
            }
        }

        public boolean someUnprotectedFilesLeft(File gonner, String regex) {
            File[] content = gonner.listFiles(filter);
            if (content == null) return false;
            boolean someLeft = false;
            for (File togo : content) {
                if (togo.isDirectory()) {
                    someLeft = someUnprotectedFilesLeft(togo, regex) || someLeft;
                } else {
                    someLeft = true;
                }
            }
            return someLeft;
        }
    }

    /**
     * Delete all files in the given directory, except those that
     * match the given regular expression pattern. Empty
     * directories will also be deleted.
     *
     * @param dir
     * @param regex
     */
    public static void deleteAllFilesExcept(File dir, String regex) {
        FilePreserver preserver = new FilePreserver(regex);
        preserver.deleteAllFilesExceptMine(dir);
    }

    /**
     * Return the base name of the file whose path is provided --
     * the string before the extension, end of path, and leading
     * dot if it is a "hidden" file
     *
     * @param path
     * @return
     */
    public static String getBaseName(String path) {
        File file = new File(path);
        String name = file.getName();
        int lastDot = name.lastIndexOf('.');
        String fileName = name;
        if (lastDot >= 0) {
            fileName = name.substring(0, lastDot);
        }
        return fileName;
    }

    /**
     * Return the extension of the file, if there is one, whose path is provided --
     * the string after the last dot indicating an extension,
     * the end of path, and leading dot if it is a "hidden" file.
     * If there is no extension the return value is empty (not null)
     *
     * @param path
     * @return
     */
    public static String getExtension(String path) {
        File file = new File(path);
        String name = file.getName();
        int lastDot = name.lastIndexOf('.');
        String extension = "";
        if (lastDot >= 0) {
            extension = name.substring(lastDot + 1);
        }
        return extension;
    }

    /**
     * Answer whether the file exists with full read & write access
     *
     * @param dir - the directory to test
     * @return
     */
    public static boolean canAccessDir(File dir) {
        boolean yes = dir.exists();
        yes &= (dir.canRead() && dir.canWrite());
        return yes;
    }

    /**
     * Answer the working directory
     *
     * @return
     */
    public static File getWorkingDirectory() {
        // The file "foo" is never created. Only its absolute parent is used, which is the
        // directory the JVM resolves relative paths against.
        return new File("foo").getAbsoluteFile().getParentFile();
    }

    /**
     * Count the number of lines in the given file
     *
     * @param f
     * @return
     * @throws IOException
     */
    public static int getLineCount(File f) throws IOException {
        // LineNumberReader counts lines as they are read, so the number after the loop is the
        // total. A last line without a terminator still counts.
        LineNumberReader reader = new LineNumberReader(new FileReader(f));
        while ((reader.readLine()) != null) {
            ;
        }
        reader.close();
        return reader.getLineNumber();
    }

    /**
     * Count the number of characters in the given file
     *
     * @param f
     * @return
     * @throws IOException
     */
    public static long getCharCount(File f) throws IOException {
        // Line terminators are not counted, and characters are decoded with the platform default
        // charset, so the result can differ from the file size.
        LineNumberReader reader = new LineNumberReader(new FileReader(f));
        String line;
        long count = 0;
        while ((line = reader.readLine()) != null) {
            count += line.length();
        }
        reader.close();
        return count;
    }

    /**
     * Return the normalized absolute file pointed to by the given path,
     * relative to the given working directory. Throw IllegalArgumentException
     * if the path is not legal.
     *
     * @param workingDir
     * @param path
     * @return
     */
    public static File canonicalFile(File workingDir, String path) {
        // A null workingDir means the JVM working directory. A null path resolves to the working
        // directory itself.
        if (workingDir == null) {
            workingDir = getWorkingDirectory();
        }
        File file;
        if (path == null) {
            file = workingDir;
        } else {
            file = new File(path);
            if (!file.isAbsolute()) {
                file = new File(workingDir, file.getPath());
            }
        }

        try { // use the shortest version available
            // Removes "." and ".." and resolves symbolic links where the platform supports them.
            return file.getCanonicalFile();
        } catch (IOException e) {
            // The path, possibly null, becomes the exception message.
            throw new IllegalArgumentException(path, e);
        }
    }

    /**
     * Return the normalized absolute file pointed to by the given path,
     * relative to the given working directory. Throw IllegalArgumentException
     * if the path is not legal.
     *
     * @param workingDir
     * @param path
     * @return
     */
    public static File canonicalFile(String workingDir, String path) {
        File wdFile = (workingDir != null) ? new File(workingDir) : null;
        return canonicalFile(wdFile, path);
    }

    /**
     * Return the normalized absolute file pointed to by the given path,
     * relative to the VM working directory. Throw IllegalArgumentException
     * if the path is not legal.
     *
     * @param path
     * @return
     */
    public static File canonicalFile(String path) {
        return canonicalFile(getWorkingDirectory(), path);
    }

    /**
     * Answer true if the given file exists and can be read.
     *
     * @param inFile
     * @return
     */
    public static boolean canRead(File inFile) {
        FileReader reader = null;
        try {
            reader = new FileReader(inFile);
            // Opening and reading one character tests real access rather than permission bits. An
            // empty file still returns true, because read returns -1 without error.
            reader.read();          // just read to know
            return true;
        } catch (IOException e) {       // can't read
            return false;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Move all the contents of the given source directory to the destination. If
     * there are files present at the destination that would be overwritten
     * they are removed along with any hierarchy of files they may
     * contain.
     *
     * @param sourceDir
     * @param destinationDir
     * @throws IOException
     */
    public static void moveContents(File sourceDir, File destinationDir) throws IOException {
        File[] content = sourceDir.listFiles();
        for (File togo : content) {
            File inTheWay = new File(destinationDir, togo.getName());
            // Anything already at the target, file or whole tree, is removed first, because
            // FileUtils refuses to move onto an existing name. The true flag creates
            // destinationDir if needed.
            if (inTheWay.exists()) {
                deleteAll(inTheWay);
            }
            FileUtils.moveToDirectory(togo, destinationDir, true);
        }
    }

    /**
     * Answer whether we're running in a Unix environment
     *
     * @return
     */
    private static boolean isOSUnix() {
        String os = System.getProperty("os.name");
        // An os.name containing "indows", with either case of W, counts as non-Unix; every other
        // value is treated as Unix.
        return !os.contains("indows");
    }

    /**
     * Create a symbolic link from the first argument to the second,
     * if linking is possible for the OS: if it is then do so, replacing
     * any existing file at the destination, if it isn't then copy the file contents.
     *
     * @param from
     * @param to
     * @throws IOException
     */
    public static void linkFile(File from, File to) throws IOException {
        // When both paths reach the same file, nothing needs to be done.
        if (from.getCanonicalFile().equals(to.getCanonicalFile())) return; // no copy, no link, no problem
        if (isOSUnix()) {
            // --force replaces an existing destination. Absolute paths keep the link valid no
            // matter which directory it sits in.
            String[] command = {"ln", "--force", "--symbolic", from.getAbsolutePath(), to.getAbsolutePath()};
            Process process = Runtime.getRuntime().exec(command, null);
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("Unable to link " + to.getPath());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while linking " + to.getPath(), e);
            } finally {
                IOUtils.closeQuietly(process.getInputStream());
                IOUtils.closeQuietly(process.getErrorStream());
                IOUtils.closeQuietly(process.getOutputStream());
            }
        } else {               // can't link; so copy contents
            copyFile(from, to);
        }
    }

    /**
     * Link all files in the given source directory under the destination by
     * first creating a directory equal to the source directory name.
     *
     * @param source
     * @param dest
     * @throws IOException
     */
    public static void linkAll(File source, File dest) throws IOException {
        File newdir = new File(dest, source.getName());
        newdir.mkdirs();

        File[] files = source.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory())
                linkAll(file, newdir);
            else {
                File newfile = new File(newdir, file.getName());
                linkFile(file, newfile);
            }

        }
    }
    /**
     * Read all lines of text from the given InputStream into a list of strings.
     *
     * @param input
     * @return
     * @throws IOException
     * @see {@link IOUtils#readLines(java.io.InputStream)}
     */
    public static List<String> readLines(InputStream input) throws IOException {
        return IOUtils.readLines(input);
    }

    /**
     * Check the given folder, creating it if necessary and
     * ensuring that it has write and execute permission.
     *
     * @param folder
     */
    public static void checkFolderPermissions(File folder) throws IOException {
        // mkdirs returns false both when the folder already exists and when creating it fails; the
        // checks below tell those cases apart. A folder created just now skips them.
        if (!folder.mkdirs()) { // exists or
            // can be created?
            if (!folder.exists()) {
                throw new IOException(String.format(FOLDER_PERMISSION_FORMAT, folder));
            } else if (!folder.canWrite()) {
                throw new IOException(String.format("Folder '%s' must not be write protected.", folder));
            } else if (!folder.canExecute()) {
                throw new IOException(String.format("Folder '%s' must have write and execute permission.", folder));
            }
        }
    }

    /**
     * Delete all files in the given collection quietly.
     *
     * @param list
     * @see {@link FileUtils#deleteQuietly(File file)}
     */
    public static void deleteAll(Collection<File> list) {
        // A null list and null entries are skipped.
        if (list == null) return;
        for (File file : list) {
            if (file != null) {
                FileUtils.deleteQuietly(file);
            }
        }
    }

    public static File createTempDir(String prefix, String suffix, File directory) throws IOException {
        // createTempFile reserves a unique name, and the file is then swapped for a directory of
        // that name. If either step fails, this throws.
        File f = File.createTempFile(prefix, suffix, directory);
        if (f.delete() && f.mkdir()) {
            return f;
        } else throw new IOException("Failed to create temp dir");
    }

    /**
     * Same as above, in the default temporary directory.
     */
    public static File createTempDir(String prefix, String suffix) throws IOException {
        File f = File.createTempFile(prefix, suffix);
        if (f.delete() && f.mkdir()) {
            return f;
        } else throw new IOException("Failed to create temp dir");
    }

    /**
     * Move the given list of files to the named directory. If the destination directory
     * does not exist the flag determines what to do.
     *
     * @param files
     * @param directory
     * @param createDestDir
     * @throws IOException
     */
    public static void moveFilesToDirectory(Iterable<File> files, File directory, boolean createDestDir) throws IOException {
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Stops at the first failure; files moved before it stay moved.
            FileUtils.moveFileToDirectory(file, directory, createDestDir);
        }
    }

    /**
     * Convenience method to help cleanup
     * @param dir
     * @throws java.io.IOException
     */
    public static void removeDirectory(Path dir) throws IOException {
        // walkFileTree does not follow symbolic links by default, so a link is deleted rather than
        // its target.
        Files.walkFileTree(dir, new FileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                // Rethrowing stops the walk at the first entry that cannot be visited.
                throw exc;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                // Runs after the directory's contents are gone. deleteIfExists tolerates a
                // directory that has already been removed.
                Files.deleteIfExists(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     *Test whether deletion, against the regular expression, would have left any files to delete.
     *
     * @param gonner
     * @param avoid
     * @return
     */
    public static boolean notAllDeleted(File gonner, String avoid) {
        // A missing file has nothing left to delete.
        if (!gonner.exists()) {
            return false;
        }
        FilePreserver preserver = new FilePreserver(avoid);

        return preserver.someUnprotectedFilesLeft(gonner, avoid);
    }
}
