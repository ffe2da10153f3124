package com.application.xeropan.models.dto;

/**
 * The chatbot lessons of one level (island); kept by the chatbot data provider.
 */
public class ChatBotGroupsDTO {
}
