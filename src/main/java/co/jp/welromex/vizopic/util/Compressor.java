package co.jp.welromex.vizopic.util;

import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files of one folder tree into a single archive and reports the result through
 * OnZipListener. isSubfolder is instance state, so one instance must not run two compressions at
 * once.
 */
public class Compressor {

	public static final int COMPRESS_DONE = 0;
	public static final int COMPRESS_ERROR = -1;
	public static final int INVALID_PARAM = 100;

	private String mTargetFolder; /** The destination folder path.*/

	private File mSourceFile; /** Folder to compress*/

	private OnZipListener onZipListener;

	private boolean isSubfolder;

	private static final int BUFFER = 2048;

    private ImageFolder mImageFolder;
    private Effects mEffects;

	private String mZipFile;
    /**
     * The source is the effect folder from Utils.getFullPathEffect. The zip is written into the
     * image folder's own path.
     */
    public Compressor(Effects effect, ImageFolder imageFolder, OnZipListener listener) {
        this.onZipListener = listener;
        this.mEffects = effect;
        this.mImageFolder = imageFolder;
        String path = Utils.getFullPathEffect(effect, imageFolder);
        mSourceFile = new File(path);
        mTargetFolder = imageFolder.getPath();
    }

    /**
	 * Create a compressor for the source folder
	 * 
	 * @param srcFolder the folder to compress
	 */
	public static Compressor create(File srcFolder) {
		// No listener and no destination are set here, so setDestinationFolder must be called
		// before compress.
		return new Compressor(srcFolder);
	}

	/**
	 * Constructor
	 * 
	 * @param srcFolder the folder to compress
	 */
	private Compressor(File srcFolder) {
		mSourceFile = srcFolder;
	}

	/**
	 * Set the destination folder path
	 * 
	 * @param desZip the destination folder path
	 * @return this instance
	 */
	public Compressor setDestinationFolder(String desZip) {
		mTargetFolder = desZip;
		return this;
	}

	/**
	 * Compress function
	 */
	public void compress(boolean isMoveEffectImage) {
		try {
			/** The zip file is named after the parent of the source folder */
            String backUpName = mSourceFile.getParentFile().getName();
            // Example: source /a/Folder1/effect with target /b gives /b/Folder1.zip.
            String zipPath = mTargetFolder + File.separator + backUpName + ".zip";

            File zipFile = new File(zipPath);
			// An older zip with the same name is replaced.
			if(zipFile.exists()){
				zipFile.delete();
			}

            FileOutputStream os = new FileOutputStream(zipFile);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            ZipOutputStream zos = new ZipOutputStream(bos);
            try {
                int result = zipCompress(mSourceFile, zos);
                if (result == COMPRESS_DONE) { /** Compress successfully*/
                    // Closing writes the zip's central directory, so onCompleted receives a
                    // finished archive.
                    zos.close();
                    if (onZipListener != null) {
                        onZipListener.onCompleted(zipFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The unfinished zip's file is closed; zos.close would try to finish the zip first.
                os.close();
                if (onZipListener != null) {
                    onZipListener.onFail();
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
			if (onZipListener != null) {
				onZipListener.onFail();
			}
		}
	}

	/**
	 * Do the compression.
	 * 
	 * @param sourceZip
	 *            The path of file that will be compressed
	 * @param out
	 *            The target file
	 * @throws Exception
	 */
	private int zipCompress(File sourceZip, ZipOutputStream out) throws Exception {
        // compress then calls neither onCompleted nor onFail.
        if (sourceZip == null) {
			return INVALID_PARAM;
		}
        File[] files = sourceZip.listFiles();

		BufferedInputStream origin = null;
		byte buffer[] = new byte[BUFFER];

		// listFiles returns null when the source is not a readable directory. The loop then
		// throws, and compress reports onFail.
		for (File file : files) {
			if (!file.isDirectory()) { 
				FileInputStream fi = new FileInputStream(file);
				String name = "";
				if (isSubfolder) {
					String parent = file.getParentFile().getParent();
					// Keeps one directory level. For /a/b/sub/x.jpg, parent is /a/b and the entry
					// name is sub/x.jpg.
					name = file.getAbsolutePath().replace(parent + File.separator, "");
				} else {
					name = file.getName();
				}
				ZipEntry entry = new ZipEntry(name);
				out.putNextEntry(entry);
				origin = new BufferedInputStream(fi, BUFFER);

				int count = 0;
				// Copies in 2048-byte chunks until read returns -1.
				while ((count = origin.read(buffer, 0, BUFFER)) != -1) {
					out.write(buffer, 0, count);
				}
				origin.close();
			} else { // If this is directory
				// Files below a nested folder are named with their parent folder. Deeper nesting
				// still keeps only the immediate parent.
				isSubfolder = true;
				zipCompress(file, out);
			}
		}
		// Resetting here means top-level files listed after a subfolder go back to bare names.
		isSubfolder = false;
		return COMPRESS_DONE;
	}

	/**
	 * Callback for the result of the compression
	 */
	public interface OnZipListener{

		public void onCompleted(File outputFile);

		public void onFail();
	}

}
