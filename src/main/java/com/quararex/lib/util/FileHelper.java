/*
 * Provides file and folder helpers for a given storage path, with a fallback to the app's private
 * files directory. Path-based methods check, create, delete and measure files, and getSizeDesc
 * formats a byte count. getFilePathInSD and getFilePathInMem create the target file if needed.
 * getOutputFileStream tries them in that order and reports the path it used through a
 * caller-supplied StringBuffer. Most failures are swallowed and signalled by 0, false, null or an
 * empty string.
 */
package com.quararex.lib.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

public class FileHelper {
	// 读取文件尺寸
	public static long getFileSize(String strFileName) {
		// Returns 0 for a missing file or when opening fails. Otherwise the size comes from
		// FileInputStream.available().
		long size = 0;
		if (isExistFile(strFileName)) {
			try {
				FileInputStream fis = new FileInputStream(strFileName);
				size = fis.available();
				fis.close();
			} catch (IOException e) {

			}
		}

		return size;
	}

	/**
	 * 判断目录下是否存在文件，目录不存在时先创建
	 */

	public static boolean judgeFileExist(Context context, String path,
			String filename) {
		// Creates the whole directory chain as a side effect, even though the call only asks
		// whether the file exists. The context argument is not used.
		File dir = new File(path);
		if (!dir.exists()) {

			dir.mkdirs();
		}
		File file = new File(dir, filename);
		if (file.exists()) {
			return true;

		} else {
			return false;
		}
	}

	// 新建目录
	public static void newFolder(String folderPath) {
		try {
			File myFilePath = new File(folderPath);
			if (!myFilePath.exists()) {
				myFilePath.mkdir();
			}
		} catch (Exception e) {
			System.out.println("新建目录操作出错");
			e.printStackTrace();
		}
	}

	// 删除目录
	public static void delFolder(String folderPath) {
		try {
			// Contents go first because File.delete removes a directory only when it is empty.
			delAllFile(folderPath); // 删除完里面所有内容
			java.io.File myFilePath = new java.io.File(folderPath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			System.out.println("删除文件夹操作出错");
			e.printStackTrace();

		}
	}

	// 删除指定文件夹下所有文件
	public static void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		// Adds a separator only when path lacks a trailing one, so "a/b" and "a/b/" reach the same
		// children.
		String[] tempList = file.list();
		File temp;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subfolders are emptied and removed recursively, so the whole tree under path is
				// cleared while path itself remains.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
			}
		}
	}

	// 新建文件
	public static boolean newFile(String filePathAndName) {
		// filePathAndName 文件路径及名称
		boolean opRst = true;
		try {
			java.io.File myFilePath = new java.io.File(filePathAndName);

			// For a path with no parent folder, getParentFile returns null. The resulting
			// exception is caught and the method returns false. An existing file is left untouched
			// and still yields true.
			myFilePath.getParentFile().mkdirs();
			if (!myFilePath.exists()) {
				myFilePath.createNewFile();
				FileWriter resultFile = new FileWriter(myFilePath);
				PrintWriter myFile = new PrintWriter(resultFile);
				myFile.println("");
				resultFile.close();
			}
		} catch (Exception e) {
			opRst = false;
			
		}
		return opRst;
	}

	// 删除文件
	public static void delFile(String filePathAndName) {
		// filePathAndName 文件路径及名称
		try {
			java.io.File myDelFile = new java.io.File(filePathAndName);
			myDelFile.delete();
		} catch (Exception e) {
			System.out.println("删除文件操作出错");
			e.printStackTrace();
		}
	}

	// 判断文件是否存在
	public static boolean isExistFile(String strFile) {
		boolean isExist = false;
		if (strFile == null) {
			return isExist;
		}
		File f = new File(strFile);
		isExist = f.exists();
		return isExist;
	}

	/**
	 * 获得文件大小描述，如：12KB, 3.2MB
	 */
	public static String getSizeDesc(long bytesize) {
		double size = 0l;
		String sizeDesc = "";
		// 单位：KB
		size = bytesize / (1024.0);
		// Under 1024 KB the size prints as whole KB; otherwise it prints as MB with one decimal.
		// Example: 10240 bytes gives 10.0 KB and "10KB". 3000000 bytes gives 2929.7 KB, then 2.86
		// MB and "2.9MB".
		if (size < 1024.0) {
			DecimalFormat df = new DecimalFormat("####");
			sizeDesc = df.format(size) + "KB";
		} else {
			size = size / 1024.0;
			DecimalFormat df = new DecimalFormat("####.0");
			sizeDesc = df.format(size) + "MB";
		}

		return sizeDesc;
	}

	public static final String NOMEDIA_FILE = "/.nomedia";

	// 获得可输出的文件存储路径
	public static String getOutputSDFilePath(Context context, String strSavePath , String strFileName) {
		// An existing file's path is returned unchanged. Otherwise the file is created in
		// strSavePath, where mkdir adds only the last folder level. If that fails, an empty file
		// of the same name is created in the private files directory and its absolute path is
		// returned. An empty string means both attempts failed.
		String strFullFileName = strSavePath + "/" + strFileName;
		File saveFile = new File(strFullFileName);
		if (!saveFile.exists()) {
			try {
				saveFile.getParentFile().mkdir();
				boolean bCreate = saveFile.createNewFile();
				if (bCreate) {
					return strFullFileName;
				}
			} catch (java.io.IOException e) {

			}

			// SD卡获取目录失败，转myFiles目录
			try {
				String filePath = strFileName;
				FileOutputStream fos = context.openFileOutput(filePath,
						Context.MODE_PRIVATE);
				if (fos != null) {
					fos.close();
					strFullFileName = context.getFileStreamPath(filePath).getAbsolutePath();
					return strFullFileName;
				}
			} catch (java.io.IOException e) {

			}

			return "";
		}

		return strFullFileName;
	}

	// 获取SD卡上文件
	public static File getFilePathInSD(Context context, String strSavePath, String strFileName) {
		String strFullFileName = strSavePath + "/" + strFileName;
		File saveFile = new File(strFullFileName);
		if (!saveFile.exists()) {
			try {
				saveFile.getParentFile().mkdir();
				boolean bCreate = saveFile.createNewFile();
				if (bCreate) {
					return saveFile;
				}
			} catch (java.io.IOException e) {

			}

			return null;
		}

		return saveFile;
	}

	// 获取内存文件
	public static File getFilePathInMem(Context context, String strFileName) {
		try {
			String filePath = strFileName;

			// Opening without MODE_APPEND empties any existing file of that name before its File
			// is returned.
			FileOutputStream fos = context.openFileOutput(filePath,
					Context.MODE_PRIVATE);
			if (fos != null) {
				fos.close();
				return context.getFileStreamPath(filePath);
			}
		} catch (java.io.IOException e) {

		}

		return null;
	}

	// 获取可输出的文件流(SD卡及内存)
	public static FileOutputStream getOutputFileStream(Context context,String strSavePath,
			String strFileName, boolean bContinue, StringBuffer strResultOutPath) {
		FileOutputStream stream = null;
		// 先尝试SD卡中创建并写文件
		File sdFile = getFilePathInSD(context, strSavePath,strFileName);
		if (sdFile != null) {
			try {
				if (bContinue) {
					stream = new FileOutputStream(sdFile, true);
				} else {
					stream = new FileOutputStream(sdFile);
				}

				// The path is appended to the buffer, not assigned, so the caller should pass an
				// empty buffer. The caller owns the returned stream and must close it.
				strResultOutPath.append(sdFile.getAbsolutePath());
				return stream;
			} catch (FileNotFoundException e) {

			}
		}

		// This fallback runs when the storage path is unusable or opening it fails. If the private
		// file also fails, the method returns null and leaves the buffer unchanged.
		File memFile = getFilePathInMem(context, strFileName);
		if (memFile != null) {
			try {
				if (bContinue) {
					stream = context.openFileOutput(strFileName,
							Context.MODE_PRIVATE
									| Context.MODE_APPEND);
				} else {
					stream = context.openFileOutput(strFileName,
							Context.MODE_PRIVATE);
				}

				strResultOutPath.append(memFile.getAbsolutePath());
			} catch (FileNotFoundException e) {

			}
		}

		return stream;
	}
}
