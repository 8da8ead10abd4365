/*
 * Performs blocking HTTP GET requests with HttpURLConnection and returns the reply body as text.
 * Each method copies the whole stream in fixed-size chunks into a ByteArrayOutputStream and
 * decodes it only once all bytes are in, so a multibyte character split across two reads still
 * decodes intact. Get and GetBuild decode UTF-8 and pull one string field out of a JSON object,
 * Get2 decodes GBK without parsing, and Gets returns the UTF-8 text as it is. Errors are printed
 * rather than thrown, and a bad URL or an I/O failure yields an empty string.
 */
package com.google.shier;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Http {
    /**
     * Returns the "Content" field of the JSON object in the reply; a bad URL or an I/O error
     * leaves data at its initial empty string.
     */
    public static String Get(String url){
        // Declared outside the try so the finally block can still disconnect when opening or
        // reading fails part way.
        HttpURLConnection conn = null;
        String data ="";
        try {
            URL myurl = new URL(url);
            conn = (HttpURLConnection) myurl.openConnection();
            InputStream ins = new BufferedInputStream(conn.getInputStream());

            byte[] Content = new byte[1024];

            // Reads until the reply ends and decodes only the bytes read.
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // read returns -1 at end of stream, which ends the loop; each pass copies only the n
            // bytes actually read, so a 2500-byte body might arrive as 1024, 1024 and 452 bytes.
            for (int n; (n = ins.read(Content, 0, 1024)) > 0; ) {
                reply.write(Content, 0, n);
            }
            String result = reply.toString("utf-8");
            // the raw response is returned if it is not valid JSON
            data = result;
            JSONObject jObject = new JSONObject(result);

            // optString returns an empty string when the key is absent and the string form of the
            // value when it is not a string.
            data = jObject.optString("Content");

            ins.close();
            conn.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // conn is still null when the URL is malformed, so this check keeps finally from
            // throwing.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return data;
    }

    /**
     * Same flow as Get, but returns the "Build" field of the JSON reply.
     */
    public static String GetBuild(String url){
        HttpURLConnection conn = null;
        String data ="";
        try {
            URL myurl = new URL(url);
            conn = (HttpURLConnection) myurl.openConnection();
            InputStream ins = new BufferedInputStream(conn.getInputStream());

            byte[] Content = new byte[1024];

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (int n; (n = ins.read(Content, 0, 1024)) > 0; ) {
                reply.write(Content, 0, n);
            }
            String result = reply.toString("utf-8");
            // the raw response is returned if it is not valid JSON
            data = result;
            JSONObject jObject = new JSONObject(result);

            data = jObject.optString("Build");

            ins.close();
            conn.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return data;
    }

    /**
     * Reads through a 51200-byte buffer, decodes the reply as GBK and returns it without any JSON
     * parsing.
     */
    public static String Get2(String url){
        HttpURLConnection conn = null;
        String data ="";
        try {
            URL myurl = new URL(url);
            conn = (HttpURLConnection) myurl.openConnection();
            InputStream ins = new BufferedInputStream(conn.getInputStream());

            byte[] Content = new byte[51200];

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (int n; (n = ins.read(Content, 0, 51200)) > 0; ) {
                reply.write(Content, 0, n);
            }
            data = reply.toString("gbk");

            ins.close();


        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Returning from the catch still runs the finally block, so the connection is
            // disconnected on this path too.
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return data;
    }

    /**
     * Returns the whole reply decoded as UTF-8, or an empty string if the URL is malformed or the
     * request fails.
     */
    public static String Gets(String url){
        HttpURLConnection conn = null;
        String result ="";
        try {
            URL myurl = new URL(url);
            conn = (HttpURLConnection) myurl.openConnection();
            InputStream ins = new BufferedInputStream(conn.getInputStream());

            byte[] Content = new byte[1024];

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (int n; (n = ins.read(Content, 0, 1024)) > 0; ) {
                reply.write(Content, 0, n);
            }
            result = reply.toString("utf-8");
            ins.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
