/*
 * Holds the model directory names for translate, custom and base models, each built from one
 * format pattern with only the kind differing, and keeps the AppConfig given at construction.
 */
package modelfile;

import common.AppConfig;

import logging.TaggedLogger;

public class ModelStorage {

	private static final TaggedLogger logger = new TaggedLogger("ModelFileHelper", "");

	public static final String translateModelsPath =
			String.format("com.google.mlkit.%s.models", "translate");
	public static final String customModelsPath =
			String.format("com.google.mlkit.%s.models", "custom");
	static final String baseModelsPath =
			String.format("com.google.mlkit.%s.models", "base");

	private final AppConfig fileManager;

	public ModelStorage(AppConfig fileManager) {
		this.fileManager = fileManager;
	}

}
