package com.lanretro.symatk;

/**
 * Holds one item to scan: an entry type, a package name or file path, and name, type and vid
 * fields that stay null or 0 until their setters run. ScannerIterator creates entries from scan
 * prefixes and SingleScanTask reads them.
 */
class ScannerEntry {
		/**
		 * SingleScanTask scans SCANNER_ENTRY_APK entries by package name and treats any other
		 * value as a file path.
		 */
		public static final int SCANNER_ENTRY_FILE = 0;
		public static final int SCANNER_ENTRY_APK = 1;
		private int entryType;
		private String packageOrPath;
		private String name;
		private String type;
		private int vid;
		public ScannerEntry(int type, String packageOrPath) {
			super();
			this.entryType = type;
			this.packageOrPath = packageOrPath;
		}
		public int getEntryType() {
			return entryType;
		}
		public String getName() {
			return name;
		}
		public String getPackageOrPath() {
			return packageOrPath;
		}
		public String getType() {
			return type;
		}
		public int getVid() {
			return vid;
		}
		public void setEntryType(int entryType) {
			this.entryType = entryType;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setPackageOrPath(String packageOrPath) {
			this.packageOrPath = packageOrPath;
		}
		public void setType(String type) {
			this.type = type;
		}
		public void setVid(int vid) {
			this.vid = vid;
		}
		
	}
