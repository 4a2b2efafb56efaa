/*
 * Copies one fixed asset, named by assetName, from the app's assets into a file and reports
 * success by returning the path it wrote. getFilePath gives a destination under the app's files
 * directory, and getCachePath returns the cache directory path.
 */
package zeus;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asset文件拷贝类
 * 将assets目录下的zf.ags文件复制到指定路径
 */
public class AssetCopier {
	/**
	 * Static, so every instance and getFilePath use the same asset name.
	 */
	private static String assetName = "zf.ags";
	private Context context = null;

	public AssetCopier(Context context){
		this.context = context;
	}

	/**
	 * 获取zf.ags完整路径
	 * @param context 应用Context
	 * @return files目录下zf.ags的绝对路径
	 */
	static String getFilePath(Context context){
		return context.getFilesDir().getAbsolutePath() + File.separator + assetName;
	}

	public static String getCachePath(Context context){
		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * 复制zf.ags到指定路径
	 * @param destFilePath 目标绝对路径
     * @return 目标绝对路径；复制失败时返回null
     */
	public String copyAssetTo(String destFilePath){
		InputStream input = null;
		FileOutputStream output = null;

		try {
			input = context.getAssets().open(assetName);
			output = new FileOutputStream(new File(destFilePath));
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, so an empty asset writes nothing and still returns
			// the path.
			int length = input.read(buffer);

			while (length != -1){
				output.write(buffer, 0, length);
				length = input.read(buffer);
			}

			return destFilePath;
		} catch (IOException e) {
			return null;
		} finally {
			// The two streams are closed separately, so a failure closing the input does not leave
			// the output open; close errors are ignored.
			if(input != null)
				try{
					input.close();
				}catch (IOException e){

				}

			if(output != null)
				try{
					output.close();
				}catch (IOException e){

				}
		}
	}
}
