package com.zendelia.visx.sdk.mraid;

/**
 * StorePictureTaskOutcome enumerates the result of executing a StorePictureTask. The class can contain an error message describing an error.
 */
public enum StorePictureTaskOutcome {

  /**
   * The picture was stored successfully.
   */
  SUCCESS(null),
  /**
   * URL is invalid.
   */
  ERROR_INVALID_ARGUMENT("URL is null or empty."),
  /**
   * Error while connecting to the image through its URL.
   */
  ERROR_CONNECTION("Error while connecting."),
  /**
   * Resource retrieved is not an image (e.g. a web page instead of a picture file).
   */
  ERROR_NOT_AN_IMAGE("Resource from URL is not an image."),
  /**
   * Host app has no permission to access the external storage.
   */
  ERROR_NO_PERMISSION("Host activity does not permit storage access."),
  /**
   * User did not approve the storage permission.
   */
  ERROR_NO_USER_PERMISSION("User does not permit storage access."),
  /**
   * The image could not be saved to cache memory/external storage.
   */
  ERROR_SAVING("Error while saving image."),
  /**
   * Image is too big.
   */
  ERROR_IMAGE_TOO_BIG("Picture could not be saved because its dimensions are too big."),
  /**
   * Photos could not be saved because the device does not have an external storage unit.
   */
  ERROR_NO_SD_CARD("Picture could not be saved because this device does not have an external storage unit.");

  /**
   * Text for logs or callers. SUCCESS is the only constant whose message is null, so check for it
   * before using the text.
   */
  public String message;

  /**
   * Each constant passes its fixed message here once, when the enum class is loaded.
   */
  StorePictureTaskOutcome(String message) {
    this.message = message;
  }

}
