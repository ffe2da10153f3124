package com.application.xeropan.models.dto;

/**
 * Body of the rewarded video start/end requests.
 */
public class RewardedVideoRequestDTO {
}
