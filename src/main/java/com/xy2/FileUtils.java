/*
 * Static helpers that read a file into bytes, one string, a list or an array of lines, or an open
 * reader. They also turn underscore-separated names into a capitalized form and write strings or
 * bytes to files as UTF-8, GBK or raw bytes. Each method opens and closes its own stream, except
 * fileToBuffReader, which hands the open reader to its caller. readAllBytes and writeAllBytes let
 * exceptions propagate. The other methods print failures and return a partial, empty or null
 * result instead of throwing.
 */
package com.xy2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件操作工具类
 *
 */
public class FileUtils {

	/**
	 * Copies the file in 8192-byte chunks into an in-memory buffer and returns the collected
	 * bytes, so a zero-length file gives an empty array; any exception propagates after the
	 * finally block closes the streams.
	 */
	public static byte[] readAllBytes(String fileName) throws Exception {
		byte[] bytes = null;
		FileInputStream fileInputStream = null;
		BufferedInputStream bis = null;
		try {
			fileInputStream = new FileInputStream(fileName);
			bis = new BufferedInputStream(fileInputStream);
			try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
				final byte[] buffer = new byte[8192];
				int readLen = -1;
				while ((readLen = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, readLen);
				}
				bytes = bos.toByteArray();
			}
		} finally {
			if (bis != null) {
				bis.close();
			}
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}
		return bytes;
	}

	public static void writeAllBytes(String fileName, byte[] data) throws Exception {
		// Try-with-resources flushes the buffer and closes the file, and an existing file is
		// truncated; a null array throws NullPointerException from write.
		try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileName))) {
			outputStream.write(data);
		}
	}

	/**
	 * 加载文本到字符串
	 *
	 * @param file
	 * @param charsetName
	 * @return
	 */
	public static String loadText(File file, String charsetName) {
		StringBuilder sb = new StringBuilder();
		final String newLine = "\n";
		BufferedReader bf = null;
		try {
			final InputStreamReader fileRead = new InputStreamReader(new FileInputStream(file), charsetName); //该类负责操作字符编译集
			bf = new BufferedReader(fileRead);
			sb = new StringBuilder();
			String tempStr = null;
			while ((tempStr = bf.readLine()) != null) {
				// Each line is trimmed and ended with "\n", so indentation and original line
				// endings are lost; for example, the lines "  a " and " b" become "a\nb\n".
				sb.append(tempStr.trim()).append(newLine);
			}
		} catch (FileNotFoundException fex) {
			// On failure the error is printed and whatever was read so far is returned, which may
			// be an empty string.
			System.err.println("[FileNotFoundException]" + fex);
		} catch (UnsupportedEncodingException unsupporex) {
			System.err.println("[UnsupportedEncodingException]" + unsupporex);
		} catch (IOException ioex) {
			System.err.println("[IOException]" + ioex);
		} finally {
			try {
				if (bf != null) {
					bf.close();
				}
			} catch (IOException e) {
				System.err.println("[IOException]" + e);
			}
		}
		return sb.toString();
	}

	/**
	 * 加载文本到list
	 *
	 * @param file
	 * @return
	 */
	public static List<String> loadTextList(File file) {
		final List<String> list = new ArrayList<>();
		// Maps each lowercased line to the first String stored for it, so repeated lines in the
		// result share one instance.
		final Map<String, String> keyMap = new HashMap<>();
		BufferedReader bf = null;
		try {
			final InputStreamReader fileRead = new InputStreamReader(new FileInputStream(file), "UTF-8"); //该类负责操作字符编译集
			bf = new BufferedReader(fileRead);
			String tempStr = null;
			int lineIdx = 0;
			while ((tempStr = bf.readLine()) != null) {
				lineIdx++;
				if (lineIdx == 1) {
					//去除UTF-8 bom头
					final byte[] bs = tempStr.getBytes();
					if (bs.length >= 3
							&& bs[0] == (byte) 0XEF
							&& bs[1] == (byte) 0XBB
							&& bs[2] == (byte) 0XBF) {
						tempStr = new String(bs, 3, bs.length - 3, "utf-8");
					}
				}
				// Lines are lowercased but not trimmed; "Foo" and "FOO" both become "foo" and
				// reuse the same stored string.
				final String key = tempStr.toLowerCase();
				final String value = keyMap.get(key);
				if (value != null) {
					list.add(value);
				} else {
					keyMap.put(key, key);
					list.add(key);
				}
			}
		} catch (FileNotFoundException fex) {
			fex.printStackTrace();
			System.err.println("[FileNotFoundException]" + fex);
			// Any failure, including an I/O error in the middle of the read, discards the partial
			// list and returns null, so callers must check for null.
			return null;
		} catch (UnsupportedEncodingException unsupporex) {
			unsupporex.printStackTrace();
			System.err.println("[UnsupportedEncodingException]" + unsupporex);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("[Exception]" + e);
			return null;
		} finally {
			try {
				if (bf != null) {
					bf.close();
				}
			} catch (IOException e) {
				System.err.println("[IOException]" + e);
			}
		}
		return list;
	}

	/**
	 * 加载文本到数组
	 *
	 * @param file
	 * @return
	 */
	public static String[] loadTextWithoutLog(File file) {
		final List<String> list = new ArrayList<>();
		BufferedReader bf = null;
		try {
			final InputStreamReader fileRead = new InputStreamReader(new FileInputStream(file), "utf-8"); //该类负责操作字符编译集
			bf = new BufferedReader(fileRead);
			String tempStr = null;
			while ((tempStr = bf.readLine()) != null) {
				// Blank lines are kept as empty strings; on failure the lines read so far are
				// returned, so the array is never null.
				list.add(tempStr.trim());
			}
		} catch (FileNotFoundException fex) {
			System.err.println("[FileNotFoundException]" + fex);
		} catch (UnsupportedEncodingException unsupporex) {
			System.err.println("[UnsupportedEncodingException]" + unsupporex);
		} catch (IOException e) {
			System.err.println("[IOException]" + e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bf != null) {
					bf.close();
				}
			} catch (IOException e) {
				System.err.println("[IOException]" + e);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 将文件按行读到缓存区
	 *
	 * @param file
	 * @param charsetName
	 * @return
	 */
	public static BufferedReader fileToBuffReader(File file, String charsetName) {
		// Returns an open reader that the caller must close, or null if the file is missing or the
		// charset is unsupported.
		BufferedReader bf = null;
		try {
			InputStreamReader fileRead = new InputStreamReader(new FileInputStream(file), charsetName);
			bf = new BufferedReader(fileRead);
		} catch (FileNotFoundException fex) {
			System.err.println("[FileNotFoundException]" + fex);
		} catch (UnsupportedEncodingException unsupporex) {
			System.err.println("[UnsupportedEncodingException]" + unsupporex);
		}
		return bf;
	}

	/**
	 * 字符串转为模版命名格式
	 *
	 * @param str
	 * @return
	 */
	public static String stringToTemplateName(String str) {
		// Trims, uppercases the first character and every character after an underscore, then
		// drops the underscores and a leading "CqInfo"; for example "cq_info_item" becomes
		// "Cq_Info_Item", then "CqInfoItem", then "Item". Null or blank input prints a message and
		// returns null.
		str = str == null ? null : str.trim();
		if (str != null && str.length() != 0) {
			char[] chars = str.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (i == 0) {
					// Uppercases a lowercase letter and leaves any other character as it is.
					chars[i] = Character.toUpperCase(chars[i]);
				} else {
					if (chars[i - 1] == '_') {
						chars[i] = Character.toUpperCase(chars[i]);
					}
				}
			}
			str = String.valueOf(chars);
			str = str.replaceAll("_", "");
			// A name that reduces to exactly "CqInfo" returns an empty string.
			if (str.startsWith("CqInfo")) {
				return str.substring(6);
			}
			return str;
		}
		System.err.println("[NullExcelNameString]str=" + str);
		return null;
	}

	/**
	 * 保存文件
	 *
	 * @param file
	 * @param str
	 */
	public static void saveFile(File file, String str) {
		FileOutputStream fos = null;
		try {
			// Creates or truncates the file before encoding, so a failure here, including a null
			// string, is printed and may leave the file empty.
			fos = new FileOutputStream(file);
			fos.write(str.getBytes("UTF-8"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 保存文件
	 *
	 * @param file
	 * @param str
	 */
	public static void saveFileWithGbk(File file, String str) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Characters that GBK cannot encode are written as the charset's replacement bytes.
			fos.write(str.getBytes("gbk"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 保存文件
	 *
	 * @param file
	 * @param data
	 */
	public static void saveFileWithStream(File file, byte[] data) {
		FileOutputStream fos = null;
		try {
			// Writes the bytes unchanged, replacing any existing content.
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存文件
	 *
	 * @param file
	 * @param str
	 */
	public static void saveFileWithGbk2(File file, String str) {
		FileOutputStream fos = null;
		try {
			// The true argument opens the file in append mode, so repeated calls add GBK text to
			// the end instead of replacing it.
			fos = new FileOutputStream(file, true);
			fos.write(str.getBytes("gbk"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
