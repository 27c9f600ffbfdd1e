/*
 * Data classes for the version answer. The top-level object wraps an optional WeaverVersionTag,
 * which describes the latest release and lists its files, each a file name with a download URL.
 * Only getters are shown, and no code here sets the fields.
 */
package com.lenovo.vcs.apk.installer.c.http.model;

import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

/**
 * Version answer of the update server (also the answer of randomcall/upgrade): tag is null when
 * the posted version is not older than the latest one.
 */
public class ApkVersionJsonObject extends AbstractJsonObject {
	private WeaverVersionTag tag;

	public WeaverVersionTag getTag() {
		return tag;
	}

	public static class WeaverVersionTag {
		/**
		 * Held apart from files; nothing here checks that it equals files.length.
		 */
		private int filesNumber;
		private WeaverVersionFile[] files;
		private String version;
		private String description;
		private String build;
		private String mode;
		private String name;
		private String type;
		private String update;

		public int getFilesNumber() {
			return filesNumber;
		}

		public WeaverVersionFile[] getFiles() {
			return files;
		}

		public String getVersion() {
			return version;
		}

		public String getDescription() {
			return description;
		}

		public String getBuild() {
			return build;
		}

		public String getMode() {
			return mode;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getUpdate() {
			return update;
		}
	}

	public static class WeaverVersionFile {
		private String filename;
		private String downLoadURL;

		public String getFilename() {
			return filename;
		}

		public String getDownLoadURL() {
			return downLoadURL;
		}
	}
}
