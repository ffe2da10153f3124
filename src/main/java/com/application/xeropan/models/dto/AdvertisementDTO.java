package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * The advertisement shown on the advertisement screen (passed to it as an extra).
 */
public class AdvertisementDTO implements Serializable {
}
