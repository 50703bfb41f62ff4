/*
 * Parses a raw JSON reply and keeps only the "song" array from the first element of its "data"
 * array. Static helpers read a single int or string field and fall back to a default. Parsing runs
 * each time the raw string is set, so getData always reflects the last string that parsed.
 */
package com.teldetro.downloader.io;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResponse {

        private JSONArray mData;
        private String mRawString;

        public JSONResponse() throws JSONException
        {
        }

        /**
         * Only data[0].song is kept. If "data" is absent or empty, mData is left as it was, so it
         * stays null until a match is found. A first element that is not an object, or one with no
         * "song" key, throws JSONException.
         */
        private void unwrap() throws JSONException
        {
            JSONObject json = new JSONObject(getRawString());
            if (json.has("data"))
            {
                JSONArray jsonArray = json.getJSONArray("data");
                if (jsonArray.length() > 0)
                    setData(jsonArray.getJSONObject(0).getJSONArray("song"));
            }
        }

        public String getRawString() {
            return mRawString;
        }

        public void setRawString(String mRawString) throws JSONException {
            this.mRawString = mRawString;
            // The raw string is stored before parsing. If parsing fails, getRawString still
            // returns the new string while getData keeps its earlier value.
            unwrap();
        }

        public JSONArray getData() {
            return mData;
        }

        private void setData(JSONArray mData) {
            this.mData = mData;
        }

        public static final int fetchInt(JSONObject json, String fieldname,
                                         int defaultValue) {
            try {
                // A missing key and an explicit JSON null both return defaultValue. A value getInt
                // cannot convert, such as "abc", throws inside the try; the exception is printed
                // and the default is returned.
                if (json.has(fieldname)
                        && json.get(fieldname) != JSONObject.NULL) {
                    defaultValue = json.getInt(fieldname);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return defaultValue;
        }

        public static final String fetchString(JSONObject json,
                                               String fieldname, String defaultValue) {

            try {
                if (json.has(fieldname)
                        && json.get(fieldname) != JSONObject.NULL) {
                    defaultValue = json.getString(fieldname);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return defaultValue;
        }

    }
