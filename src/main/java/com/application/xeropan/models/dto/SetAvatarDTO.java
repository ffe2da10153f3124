package com.application.xeropan.models.dto;

/**
 * Body of the avatar change request.
 */
public class SetAvatarDTO {
}
