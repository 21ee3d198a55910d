/*
 * Static helpers that read images and text either from the app's bundled assets or from a
 * file-system path. Each method catches its own errors, but they report failure differently.
 * S_LoadImage returns null, and ReadAllLines returns null both for a missing file and on any
 * exception. The two asset text readers return whatever they read before an IOException, which is
 * empty if the asset cannot be opened.
 */
package com.wellatix.common.Tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class C_FileIO
{

    /**
     * 加载资源目录中的图片
     */
    public static Bitmap S_LoadImage(Context context, String path)
    {
        // Stays null if the asset cannot be opened, or if BitmapFactory cannot decode the stream.
        Bitmap bitmap = null;
        try
        {
            Log.d("unityJava", "加载图片_______" + path);
            AssetManager assetManager = context.getAssets();
            InputStream in = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (Exception e)
        {
            Log.e("unityJava", "获取图片出处___________" + path + "__________\n\n_________" + e.getMessage() + "______\n\n_____" + e.fillInStackTrace());
        }
        return bitmap;
    }

    /**
     * 读取所有行
     */
    public static List<String> ReadAllLines(String path)
    {
        List<String> list = new ArrayList<>();
        try
        {
            File file = new File(path);
            // A missing file gives null, while an existing empty file gives an empty list, so
            // callers can tell them apart.
            if (!file.exists())
            {
                return null;
            }
            FileInputStream fin = new FileInputStream(path);
            // The file is decoded as UTF-8; the asset readers below pass no charset and use the
            // platform default.
            InputStreamReader inputStreamReader = new InputStreamReader(fin, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String current;
            while ((current = reader.readLine()) != null)
            {
                list.add(current);
            }
            reader.close();
            inputStreamReader.close();
            fin.close();
        }
        catch (Exception e)
        {
            return null;
        }
        return list;
    }

    /**
     * Reads a whole asset into one string.
     */
    public static String S_getAssetsTxt(String path, Context context)
    {
        StringBuilder buf = new StringBuilder();
        try
        {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(path)));
            String line;
            while ((line = bf.readLine()) != null)
            {
                // Lines are appended without separators, so line breaks are dropped: "a\nb" comes
                // back as "ab".
                buf.append(line);
            }
            bf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Same read as S_getAssetsTxt but keeps each line as its own list entry, with line endings
     * removed.
     */
    public static List<String> S_getAssetsTxt2(String path, Context context)
    {
        List<String> list = new ArrayList<String>();
        try
        {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(path)));
            String line;
            while ((line = bf.readLine()) != null)
            {
                list.add(line);
            }
            bf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return list;
    }
}
