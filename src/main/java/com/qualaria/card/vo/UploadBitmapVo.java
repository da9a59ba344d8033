/*
 * Holds one upload's settings in public fields, with no logic: int-coded host and URL, a parser, a
 * context, an input stream and header strings.
 */
package com.qualaria.card.vo;

import android.content.Context;

import com.qualaria.card.parser.BaseParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 涓婁紶鍥剧墖鐨勬暟鎹ā鍨?
 */
public class UploadBitmapVo {
	
	public int requestHost;
	
	public int requestUrl;
	
	public BaseParser<?> jsonParser;
	
	public Context context;
	
	public InputStream is;
	
	public ArrayList<String> headers;

}
