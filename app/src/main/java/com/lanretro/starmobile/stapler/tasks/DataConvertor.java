/*
 * Converts Stapler file infos and reputation inputs into Beryllium objects made by the given
 * factory, and Beryllium reputations back into Stapler reputations. Values are copied key by key
 * by number. The Stapler file's flags travel into Beryllium key 6, and a returned reputation's key
 * 6 cookie lands in Stapler key 5. All methods are static and keep no state.
 */
package com.lanretro.starmobile.stapler.tasks;

import android.util.Log;

import com.lanretro.starmobile.beryllium.BerylliumFactory;
import com.lanretro.starmobile.beryllium.FileInfo;
import com.lanretro.starmobile.beryllium.FileReputationInput;
import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.StaplerException;
import com.lanretro.starmobile.stapler.reputation.ReputationBytesDecoder;
import com.lanretro.starmobile.stapler.impl.FileInfoImpl;
import com.lanretro.starmobile.stapler.impl.FileReputationImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts data between Stapler and Beryllium types.
 * 
 */
public final class DataConvertor {
	private static final String LOG_TAG = "STAPLER-DataConvertor";
	
	/**
	 * Type 1 maps to 4 and type 2 to 5; every other value, including 0 and negatives, maps to 6.
	 */
	public static int toTypeCode(int reputationType) {
		switch (reputationType) {
		case 1:
			return 4;
		case 2:
			return 5;
		default:
			return 6;
		}
	}
	
	public static com.lanretro.starmobile.beryllium.FileInfo convertFileInfo(
			com.lanretro.starmobile.stapler.FileInfo fileInfo, BerylliumFactory dataFactory) {
		
		com.lanretro.starmobile.beryllium.FileInfo fileInfoImpl = dataFactory.createFileInfo();
			
		// Keys 1 to 5 are copied one to one by number without conversion.
		fileInfoImpl.set(1, fileInfo.get(1));
		fileInfoImpl.set(2, fileInfo.get(2));
		fileInfoImpl.set(3, fileInfo.get(3));
		fileInfoImpl.set(4, fileInfo.get(4));
		fileInfoImpl.set(5, fileInfo.get(5));
        // The flags track the file between Stapler and the engine
        fileInfoImpl.set(6, ((FileInfoImpl) fileInfo).getFlags());
        
		return fileInfoImpl;
	}
	
	public static FileReputationInput convertInput(com.lanretro.starmobile.stapler.FileReputationInput input, BerylliumFactory dataFactory) {
		FileReputationInput ret = dataFactory.createFileReputationInput();
		List fileInfoList = new ArrayList();
        // The converted list keeps the input's iteration order, and an empty input gives an empty
        // list.
        Iterator iterator = input.getFileInfos().iterator();
		while (iterator.hasNext()) {
			com.lanretro.starmobile.stapler.FileInfo item = (com.lanretro.starmobile.stapler.FileInfo) iterator.next();
			fileInfoList.add(convertFileInfo(item, dataFactory));
		}
		ret.setFileInfos(fileInfoList);
		ret.setTimeout(input.getTimeout());  
		
		return ret;
	}
	
	public static FileReputation convertReputation(com.lanretro.starmobile.beryllium.FileReputation reputation) {
		FileReputation rep = null;
		int reputationType = (Integer) reputation.get(1);
	    Object cookie = reputation.get(6);
	    
        // Only type 1 is decoded from a buffer; key 4 picks the buffer type and key 5 holds the
        // bytes.
        if (reputationType == 1) {
            int bufferType = (Integer) reputation.get(4);
    		byte[] buffer = (byte[]) reputation.get(5);
			try {
	    		rep = ReputationBytesDecoder.decode(bufferType, buffer);
	    		rep.set(1, reputationType);
	    		rep.set(5, cookie);
	    		return rep;
	    	} catch (StaplerException e) {
	    		Log.e(LOG_TAG, "Exception on decode reputation bytes");
	    		// A failed decode does not throw; it turns the result into a type 4 reputation
	    		// that carries only the type and cookie.
	    		reputationType = 4;
	    	}
		}
	    // Types other than 1, and failed decodes, get a bare reputation with just the type and
	    // cookie.
	    rep = new FileReputationImpl();
	    rep.set(1, reputationType);
	    rep.set(5, cookie);
	    
		return rep;
	}
	
	public static Map toInfoMap(com.lanretro.starmobile.stapler.FileInfo info) {
		Map map = new HashMap();
		// Map key 2 takes the file info's key 3, not its key 2.
		map.put(1, info.get(1));
		map.put(2, info.get(3));
		return map;
	}
}
