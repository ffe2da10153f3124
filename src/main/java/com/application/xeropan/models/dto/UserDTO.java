/*
 * Holds a user's account data as plain fields with getters and derives a few answers from them:
 * registration from the status string, provider linking from the two provider ids, and PRO from
 * the nested state and payment objects. Each derived check guards against null, so a partly filled
 * user, such as one built by the three-argument constructor, answers false instead of throwing.
 * Only the profile image URL and the followed flag can be changed after construction.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.ProfileFragmentVM;

/**
 * The signed-in user (or another user shown in lists). Stored by Settings as JSON and passed
 * between screens as a Serializable extra.
 */
public class UserDTO extends BaseResponseDTO {
    /**
     * Compared against registrationStatus; any other value, including null or a different letter
     * case, counts as not registered.
     */
    private static final String REGISTERED = "registered";

    private int id;
    private String name;
    private String profileImageUrl;
    private String accessToken;
    private String registrationStatus;
    private String languageCode;
    private int virtualCash;
    private int currentIsland;
    private String invitationCode;
    private String facebookId;
    private String googlePlusId;
    private boolean classroomMember;
    private boolean nexusMember;
    private boolean followed;
    private boolean loginRecommending;
    private boolean timeInLessonsLimit;
    private boolean abTestOnBoardingLargeSkipButton;
    private int activeExpressionsCount;
    private int passiveExpressionsCount;
    private LevelDTO level;
    private SkillPointDTO skillPoint;
    private UserStateDTO state;
    private AbInfoDTO abInfo;

    /**
     * Leaves every field at its default: null objects, 0 for numbers, false for flags.
     */
    public UserDTO() {
    }

    /**
     * A local user with only an id, a name and an image, as the chat thread shows it.
     */
    public UserDTO(int id, String name, String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * "registered" or "not_registered".
     */
    public String getRegistrationStatus() {
        return registrationStatus;
    }

    /**
     * Exact, case-sensitive match with the constant, so "Registered" or a null status returns
     * false.
     */
    public boolean isRegistered() {
        return REGISTERED.equals(registrationStatus);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getVirtualCash() {
        return virtualCash;
    }

    public int getCurrentIsland() {
        return currentIsland;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getGooglePlusId() {
        return googlePlusId;
    }

    /**
     * True when the account is linked to Facebook or Google.
     */
    public boolean isRegisteredWithProvider() {
        // An empty id counts as unlinked, the same as null; for example, facebookId "" with
        // googlePlusId "123" still gives true through the second id.
        return (facebookId != null && !facebookId.isEmpty()) || (googlePlusId != null && !googlePlusId.isEmpty());
    }

    /**
     * The login panel is shown to users whose account is not linked to a provider yet.
     */
    public boolean shouldDisplayAuth() {
        return !isRegisteredWithProvider();
    }

    public boolean isNexusMember() {
        return nexusMember;
    }

    public boolean isClassroomOrNexusMember() {
        // Either membership flag is enough; isNexusMember reads only the second one.
        return classroomMember || nexusMember;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isLoginRecommending() {
        return loginRecommending;
    }

    public boolean hasTimeInLessonsLimit() {
        return timeInLessonsLimit;
    }

    public boolean isAbTestOnBoardingLargeSkipButton() {
        return abTestOnBoardingLargeSkipButton;
    }

    public int getActiveExpressionsCount() {
        return activeExpressionsCount;
    }

    public int getPassiveExpressionsCount() {
        return passiveExpressionsCount;
    }

    public LevelDTO getLevel() {
        return level;
    }

    public SkillPointDTO getSkillPoint() {
        return skillPoint;
    }

    public UserStateDTO getState() {
        return state;
    }

    public AbInfoDTO getAbInfo() {
        return abInfo;
    }

    public boolean isPro() {
        // Walks state, then payment, and returns false as soon as either is missing, so a user
        // without state is treated as non-PRO.
        return state != null && state.getPayment() != null && state.getPayment().isProStatus();
    }

    public ProfileFragmentVM buildProfileFragmentVM() {
        // Hands this user to a new view model on each call; nothing is cached here.
        return new ProfileFragmentVM(this);
    }
}
