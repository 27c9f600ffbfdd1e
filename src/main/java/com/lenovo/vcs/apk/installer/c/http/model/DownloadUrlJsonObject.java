/*
 * Two-level holder for the config answer. config holds two items that each wrap one string value,
 * so a caller reads, for example, getConfig().getHttpServer().getValue(), and each level is null
 * when it was not set.
 */
package com.lenovo.vcs.apk.installer.c.http.model;

/**
 * Config answer of the config server: the update server host and the path of its version
 * document.
 */
public class DownloadUrlJsonObject {
	private Config config;

	public Config getConfig() {
		return config;
	}

	public static class Config {
		private ConfigItem httpServer;
		private ConfigItem weaverUpdateJson;

		public ConfigItem getHttpServer() {
			return httpServer;
		}

		public ConfigItem getWeaverUpdateJson() {
			return weaverUpdateJson;
		}
	}

	public static class ConfigItem {
		private String value;

		public String getValue() {
			return value;
		}
	}
}
