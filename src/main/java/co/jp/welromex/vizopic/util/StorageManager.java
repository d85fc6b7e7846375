/*
 * Manages where the app keeps its files on disk and cleans them up. Image sessions are folders
 * under a private directory returned by Context.getDir; temporary videos go to a "video" folder
 * under the external Documents directory. Each session keeps its metadata in original/info.json,
 * read and written with Gson as PlayerInfo, and a session counts as valid only when that JSON
 * parses with a positive image count. Several delete helpers differ in recursion, threading and
 * error reporting. getImageFiles, getFiles and fileToArray read only from a folder chosen earlier
 * with setWorkingFolder and return null until one is set.
 */
package co.jp.welromex.vizopic.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import co.jp.welromex.vizopic.activity.VizoPicApplication;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.log.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance holds only a Context and an optional working folder, and create() builds a fresh
 * one per call, so working-folder state is never shared between instances.
 */
public class StorageManager {

    private static final String SEPARATOR = File.separator;
    /**
     * Assigned only by setWorkingFolder and left null unless the path is an existing, readable
     * directory.
     */
    private File mWorkingFolder;
    /**
     * 1024 × 1024 × 100 = 104,857,600 bytes.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 100; // 100MB
    private Context mContext;

    private StorageManager(Context context) {
        mContext = context;
    }

    public static StorageManager create(Context context) {
        return new StorageManager(context);
    }

    public static StorageManager create(){
        // Uses the application-wide instance from VizoPicApplication as the Context.
        return new StorageManager(VizoPicApplication.getInstance());
    }

    // creates a time-stamped folder under the image root and returns the .mp4 file inside it
    public File createImage() {
        File file = null;
        // Returns null when storage is not ready or the root or session folder cannot be made.
        // Readiness is checked on external storage, while the root comes from getImageRootPath.
        if (isStorageReady()) {
            File folder = getImageRootPath();
            if (folder.exists() || folder.mkdir()) {
                // The stamp has one-second resolution, so two calls within the same second give
                // the same name and reuse the existing folder.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                String rootPath = folder.getPath() + File.separator + timeStamp;
                folder = new File(rootPath);
                if (!folder.exists() && !folder.mkdir()) {
                    return null;
                }
                // Only a File object is built here; the .mp4 is not created, and its name repeats
                // the folder's stamp.
                file = new File(folder.getPath() + File.separator + timeStamp + ".mp4");
            }
        }
        return file;
    }

    // only create folder
    public File createImagesFolder() {
        if (isStorageReady()) {
            File folder = getImageRootPath();
            // mkdir creates one level only, which is enough because getDir already made the root.
            if (folder.exists() || folder.mkdir()) {
                return folder;
            }
        }
        return null;
    }


    public boolean deleteEffectFolder(Effects fx,ImageFolder folder){
        // Delegates to the private overload, which removes only the direct children of the effect
        // folder.
        return deleteImage(fx,folder);
    }

    public boolean deleteImage(String sessionPath) {
        return deleteImage(sessionPath, false);

    }

    // sessionPath = Images/folder_name or  absolute path
    public boolean deleteImage(String sessionPath, boolean isAbsolutePath) {
        boolean succeed = false;
        File folder;
        if (isAbsolutePath) {
            folder = new File(sessionPath);
        } else {
            // A relative path is resolved against the image root, e.g. "Images/abc" becomes
            // <root>/Images/abc.
            folder = getImagePath(sessionPath);
        }
        if (folder.exists() && isStorageReady()) {
            File[] children;
            try {
                children = folder.listFiles();
            } catch (SecurityException e) {
                return false;
            }
            // Holds only the result of the last plain-file deletion. It becomes the return value
            // if a SecurityException interrupts the loop.
            boolean fileDeleted = false;
            try {
                for (File f : children) {
                    if (isFolder(f)) {
                        // Subfolders are removed by recursion with isAbsolutePath true. Their
                        // result is ignored, so if one survives, the later folder.delete() fails
                        // and false is returned.
                        deleteImage(f.getAbsolutePath(), true);
                    } else {
                        fileDeleted = f.delete();
                    }
                }
                // A folder can only be removed once it is empty, so this succeeds only when every
                // child went away.
                succeed = folder.delete();
            } catch (SecurityException e) {
                succeed = fileDeleted;
            }
        }
        return succeed;
    }


    /**
     * succeed reflects only the last child's delete. The folder itself is removed only when that
     * was true and no SecurityException occurred, so an empty effect folder is left in place and
     * false is returned.
     */
    private boolean deleteImage(Effects fx, ImageFolder imgFolder) {
        File folder = getEffectFolder(fx,imgFolder);
        boolean succeed = false;
        boolean deleteSub = false;
        if (folder.exists() && isStorageReady()) {
            try {
                File[] children = folder.listFiles();
                if (children != null) {
                    for (File f : children) {
                        succeed = f.delete();
                    }
                }
                deleteSub = true;
            } catch (SecurityException e) {
                deleteSub = false;
            }
            if(succeed && deleteSub){
                succeed = folder.delete();
            }
        }
        return succeed;
    }

    public synchronized void deleteFolder(final File folderNamePath)  {
        // Deletion runs on a new thread and the method returns at once. synchronized covers only
        // starting the thread, not the work, and the caller gets no result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (folderNamePath.exists() && isStorageReady()) {
                    boolean delete = false;
                    boolean deleteSub = false;

                    try {
                        File[] children = folderNamePath.listFiles();
                        if (children != null) {
                            for (File f : children) {
                                delete = f.delete();
                            }
                        }
                        deleteSub = true;
                    } catch (SecurityException e) {
                        deleteSub = false;
                    }
                    // As in the effect-folder delete, the folder is removed only if the last child
                    // deletion succeeded.
                    if (delete && deleteSub) {
                        folderNamePath.delete();
                    }
                }
            }
        }).start();
    }

    public static void deleteContents(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null for a path that exists but is not a directory.
        if (files == null) {
            throw new IllegalArgumentException("not a directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Depth-first, so each subdirectory is emptied and removed before the delete check
                // below.
                deleteContents(file);
            }
            // A subdirectory is already gone once deleteContents removed it.
            if (!file.delete() && file.exists()) {
                throw new IOException("failed to deleteContent file: " + file);
            }
        }
        // The result of removing dir itself is ignored, so the method can return normally while
        // dir still exists.
        dir.delete();
    }

    public static void deleteRecursively(File directory) {
        // Worklist instead of recursion. For A holding file f and empty folder B, the queue goes
        // [A] → [f, B, A], then f and B are deleted, and A is empty when reached again, so it is
        // deleted last.
        final LinkedList<File> files = new LinkedList<>();
        files.add(directory);
        while (!files.isEmpty()) {
            File file = files.removeFirst();
            File[] subFiles = file.listFiles();
            if (subFiles == null || subFiles.length == 0) {
                file.delete();
            } else {
                files.addAll(Arrays.asList(subFiles));
                // Re-queuing the parent after its children means it is revisited once they are
                // gone and is then deleted as empty.
                files.addLast(file);
            }
        }
    }

    public boolean delete(String path) {
        boolean result = false;
        try {
            File inputFile = new File(path);

            if (inputFile.exists()) {
                // Unreadable folders fail isFolder, so no children are tried and only the direct
                // delete of the folder is attempted.
                if (isFolder(inputFile)) {
                    File[] children = inputFile.listFiles();
                    for (File f : children) {
                        boolean deleteChild;
                        if (isFolder(f)) {
                            deleteChild = delete(f.getPath());
                        } else {
                            deleteChild = f.delete();
                        }
                        // Stops at the first child that cannot be removed. The folder delete below
                        // then fails because the folder is not empty.
                        if (!deleteChild) {
                            break;
                        }
                    }
                }
                result = inputFile.delete();
            }
        } catch (Exception e) {
        }
        return  result;
    }

    void setWorkingFolder(String folderName) {
        mWorkingFolder = new File(folderName);
        // Every check must pass, otherwise the field is cleared, which switches off the
        // working-folder readers.
        if (!mWorkingFolder.exists() || !mWorkingFolder.canRead() || !mWorkingFolder.isDirectory()) {
            mWorkingFolder = null;
        }
    }
    
    public boolean hasImage(String folderPath) {
        File folder = new File(folderPath);
        if (folder.canRead()){
        	String[] files = folder.list();
        	// Any name containing ".jpg" counts, e.g. "a.jpg.tmp" as well as "frame_0000.jpg".
        	if (files.length>0){
     	       for (String file : files) {
     	           if (file.contains(".jpg")) {
     	               return true;
     	           }
     	       } 
        	}
        }
        return false;
    }
    public boolean hasImage() {
        File imageRoot = getImageRootPath();
        // True when at least one child of the image root passes isValidImageFolder, i.e. has a
        // parseable original/info.json with a positive image count.
        if (isFolder(imageRoot)) {
            return  imageRoot.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return isValidImageFolder(file);
                }
            }).length>0;
        }
        return false;
    }

    File[] getImageFiles() {
        File[] frames = null;
        if (mWorkingFolder != null) {
            // matches() must cover the whole name, e.g. "frame_0000.jpg". listFiles returns
            // entries in no guaranteed order.
            final Pattern pattern = Pattern.compile("frame_\\d+.jpg");
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    Matcher pathMatcher = pattern.matcher(file.getName());
                    return pathMatcher.matches();
                }
            };
            // Null when no working folder is set. Otherwise only frame files directly inside it
            // are returned, with no recursion.
            frames = mWorkingFolder.listFiles(filter);
        }
        return frames;
    }

    File[] getFiles() {
        if (mWorkingFolder != null) {
            return mWorkingFolder.listFiles();
        }
        return null;
    }

    String[] fileToArray(String fileName) {
        if( mWorkingFolder == null){
            return null;
        }
        // A missing or unreadable file gives an empty array rather than null. A read error keeps
        // the lines read up to that point.
        List<String> arrayList = new ArrayList<>();
        File file = new File(mWorkingFolder + File.separator + fileName);
        if (isFile(file)) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    arrayList.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Each element is one line with its terminator stripped by readLine.
        return arrayList.toArray(new String[0]);
    }

    public File[] getImageFolders() {
        // Only direct children of the image root are checked, each through isValidImageFolder,
        // which reads and parses its info.json.
        return  getImageRootPath().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return isValidImageFolder(file);
            }
        });
    }

    public String getPreviewImage(String folderImage){
        File folder = new File(getImageRootPath()+SEPARATOR+folderImage);
        File queryFile;
        if(isFolder(folder)){
            // Only the session folder's readability is checked; the path to frame_0000.jpg is
            // returned even if that file does not exist.
            queryFile = new File(folder+SEPARATOR+"frame_0000.jpg");
            return queryFile.getPath();
        }
        return null;
    }

    public File getImageRootPath() {
        File dir = null;
        try {
            // Context.getDir creates the directory if it is missing. On failure the error is
            // logged and null is returned.
            dir = mContext.getDir("data",Context.MODE_PRIVATE);
        } catch (Exception e) {
            Log.e(">>>StorageManager","",e);
        }
        return dir;
    }

    private File createRootFolder(){
        File folder;
        // From API 21 this is the app-specific external Documents folder. Older devices use a
        // fixed path under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            folder = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/files/Documents");
        }
        // mkdir creates one level only, so the parent path must already exist.
        if (! folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    public File getVideoFolder(){
        // Calling createRootFolder first ensures the Documents parent exists before "video" is
        // made.
        File folder = new File(createRootFolder().getPath()+SEPARATOR+"video");
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    public File getNetFolder(){
        // Lives inside the private image root. If createImagesFolder returns null, File(null,
        // "net") resolves to the relative path "net".
        File folder = new File(createImagesFolder(),"net");
        if(!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    public  void deleteAllTempVideos(){
        File folder = getVideoFolder();
        if(folder.exists()){
            // delete removes the video folder itself too; the next getVideoFolder call creates it
            // again.
            delete(folder.getAbsolutePath());
        }
    }

    public void deleteVideoExpired(){
        File folder = getVideoFolder();
        if(folder.exists()){
            File[] videos = folder.listFiles();
            if(videos != null) {
                for (File file : videos) {
                    // hasExpired already deletes an old file, and the loop stops at the first one
                    // found, so each call removes at most one expired video.
                    if (hasExpired(file)) {
                        file.delete();
                        break;
                    }
                }
            }
        }
    }
    private boolean hasExpired(File file) {
        boolean result = false;
        if(file.exists()){
            long timeStamp = file.lastModified();
            // 1000 × 60 × 60 × 24 = 86,400,000 ms, which is 24 hours and fits in an int. A file is
            // expired when last modified more than that long ago.
            result =  (System.currentTimeMillis() - timeStamp > 1000*60*60*24);
            if(result){
                // Deleting here is a side effect of the check, so calling hasExpired alone removes
                // old files.
                file.delete();
            }
        }
        return result;

    }
    public File getVideoFile(String fileName){
        File folder = getVideoFolder();
        if(folder.exists()){
            File[] files = folder.listFiles();
            if(files != null) {
                for (File file : files) {
                    // Exact, case-sensitive name match; returns null when nothing matches or the
                    // folder cannot be listed.
                    if (file.getName().equals(fileName)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    public void searchVideoExpired(String fileName){
        File folder = getVideoFolder();
        if(folder.exists()){
            for (File file : folder.listFiles()) {
                // Deletes the file with this exact name regardless of its age, then stops.
                if(file.getName().equals(fileName)){
                    file.delete();
                    break;
                }
            }

        }
    }

    String getImageRootPathAsString() {
        return getImageRootPath().getPath();
    }

    File getImagePath(String sessionPath) {
        File folder = getImageRootPath();
        // Plain string joining, e.g. "abc" becomes <root>/abc; nothing is created or checked.
        return new File(folder + SEPARATOR + sessionPath);
    }

    File getImagePathWithEffect(Effects fx, ImageFolder folder, int index) {
        // The path comes entirely from Utils.getFullPath for this effect, folder and index.
        String path = Utils.getFullPath(fx, folder, index);
        return new File(path);
    }
    File getEffectFolder(Effects fx, ImageFolder folder){
        String path = Utils.getFullPathEffect(fx, folder);
        return new File(path);
    }

    public File getZipFile(String sessionPath){
        File rootFolder = getImageRootPath();
        // Sits beside the session folder in the image root, e.g. "abc" becomes <root>/abc.zip.
        return new File(rootFolder+SEPARATOR+sessionPath+".zip");
    }

    public void deleteZipfolder(String path){
        File fileToDelete = getZipFile(path);
        // The boolean result is dropped, so callers cannot tell whether the zip existed.
        fileToDelete.delete();

    }
    String getImagePathAsString(String sessionPath) {
        return getImagePath(sessionPath).getPath();
    }

    int sizeOf(File folder) {
        // -1 means the path is null or not a readable directory, unlike 0 for an empty one. Files
        // and subfolders are both counted.
        int size = -1;
        if (folder != null && isFolder(folder)) {
            size = folder.listFiles().length;
        }
        return size;
    }

    int sizeOf(String sessionPath) {
        int size = -1;
        if (sessionPath != null) {
            File folder = new File(sessionPath);
            if (isFolder(folder)) {
                size = folder.listFiles().length;
            }
        }
        return size;
    }

    int fileCount(File folder) {
        // Counts only regular files and skips subfolders; -1 for a null or unreadable folder.
        int fileCount = -1;
        if (folder != null && isFolder(folder)) {
            File[] files = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile();
                }
            });
            fileCount = files.length;
        }
        return fileCount;
    }

    int fileCount(String sessionPath) {
        int fileCount = -1;
        if (sessionPath != null) {
            File folder = new File(sessionPath);
            if (isFolder(folder)) {
                File[] files = folder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isFile();
                    }
                });
                fileCount = files.length;
            }
        }
        return fileCount;
    }

    int folderCount(File folder) {
        // Despite the variable name, this counts only subdirectories; -1 for a null or unreadable
        // folder.
        int fileCount = -1;
        if (folder != null && isFolder(folder)) {
            File[] files = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            fileCount = files.length;
        }
        return fileCount;
    }

    int folderCount(String sessionPath) {
        int fileCount = -1;
        if (sessionPath != null) {
            File folder = new File(sessionPath);
            if (isFolder(folder)) {
                File[] files = folder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }
                });
                fileCount = files.length;
            }
        }
        return fileCount;
    }

    boolean isStorageReady() {
        boolean result = false;
        try {
            String storageState = Environment.getExternalStorageState();
            // Storage must be mounted read-write.
            if (storageState.equals(Environment.MEDIA_MOUNTED)
                    && !storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long bytesAvailable = 0;
                // From API 18 the long getters are used directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
                } else {
                    // Casting before multiplying avoids int overflow: 1,000,000 blocks × 4096
                    // bytes = 4,096,000,000, which exceeds the int maximum of 2,147,483,647.
                    bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
                }
                // Ensure there are more than 100 bytes of storage available.
                if (bytesAvailable > 100L) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as StatFs rejecting the path, is reported as not ready.
            Log.d(StorageManager.class.getSimpleName(), "Media storage is not available.");
        }
        return result;
    }

    public static String filenameWithoutExt(String filename) {
        File fileName = new File(filename);
        // Directories are dropped first, e.g. "/a/b/clip.final.mp4" gives "clip.final.mp4" and
        // then "clip.final".
        return removeExtension(fileName.getName());
    }
    private static String removeExtension(final String fileName) {
        // Removes the last dot that has no later dot, together with the word characters after it.
        // "archive.tar.gz" becomes "archive.tar"; a name with no dot is unchanged.
        return fileName.replaceAll("(\\.)(?!.*\\.)\\w+", "");
    }

    private PlayerInfo getInfo(File folder) {
        PlayerInfo info = null;
        try {
            Type playerInfo = new TypeToken<PlayerInfo>() {
            }.getType();
            Gson gson = new Gson();
            // Reads <folder>/info.json. A missing file, bad JSON or any other exception gives
            // null.
            File imageInfo = new File(folder + SEPARATOR + "info.json");
            try (JsonReader reader = new JsonReader(new FileReader(imageInfo))) {
                info = gson.fromJson(reader, playerInfo);
            }
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    private boolean isValidImageFolder(File file) {
        File original = new File(file, "original");
        // The metadata is taken from the "original" subfolder, not from the session folder itself.
        PlayerInfo playerInfo = getInfo(original);
        // The folder is valid only when info.json parses and reports at least one image.
        if (playerInfo != null && playerInfo.getImageCount() > 0) {
            File[] children = original.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return fileExt(file.getName()).equals(".jpg".replace(".", ""));
                }
            });
            return true;
        } else {
            return false;
        }
    }
    private String fileExt(String url) {
        // MimeTypeMap returns the extension without its dot, e.g. "jpg" for "frame_0000.jpg".
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    private boolean isFolder(File file) {
        // Null-safe and requires readability, so an unreadable directory counts as not a folder
        // and the counters return -1 for it.
        return (file != null && file.exists() && file.isDirectory() && file.canRead());
    }

    private boolean isFile(File file) {
        // A file that exists but cannot be read is treated as absent.
        return file.exists() && file.isFile() && file.canRead();
    }

    public static void copy(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop; each pass copies up
                    // to 1024 bytes.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // The output is closed before the input through the nested finally blocks,
                    // even when the copy throws.
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static PlayerInfo getPlayInfo(String zipPath) {
        PlayerInfo info = null;
        try {
            Type playerInfo = new TypeToken<PlayerInfo>() {
            }.getType();
            Gson gson = new Gson();
            // Expects the session layout <zipPath>/original/info.json.
            File videoInfo = new File(zipPath+File.separator+"original"+File.separator+"info.json");
            try (JsonReader reader = new JsonReader(new FileReader(videoInfo))) {
                info = gson.fromJson(reader, playerInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static void savePlayerInfo(String folder,PlayerInfo info){
        if (folder == null) {
            throw new IllegalArgumentException("File can't be null");
        }
        try {
            File file = new File(folder + File.separator + "info.json");
            // The FileOutputStream replaces any existing info.json.
            FileOutputStream outputStream = new FileOutputStream(file);
            GsonBuilder builder = new GsonBuilder();
            // Only fields marked @Expose are written. The readers use a plain Gson, which reads
            // every field present.
            builder.excludeFieldsWithoutExposeAnnotation();
            outputStream.write(builder.create().toJson(info).getBytes());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static long getUsableSpace(File path) {
        final StatFs stats = new StatFs(path.getPath());
        // Bytes available = block size × available blocks, e.g. 4096 × 250,000 = 1,024,000,000.
        return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
    }
}
