package de.peltezo.lib.model;

/**
 * Texts, logo and survey link of a survey invitation.
 */
public class SampleConfiguration {
    private final String invitationTitle;
    private final String invitationText;
    private final String participateButtonText;
    private final String doNotParticipateButtonText;
    private final String optOutButtonText;
    private final String logoURL;
    private final String surveyUrl;

    public SampleConfiguration(String invitationTitle, String invitationText, String participateButtonText,
                               String doNotParticipateButtonText, String optOutButtonText, String logoURL,
                               String surveyUrl) {
        this.invitationTitle = invitationTitle;
        this.invitationText = invitationText;
        this.participateButtonText = participateButtonText;
        this.doNotParticipateButtonText = doNotParticipateButtonText;
        this.optOutButtonText = optOutButtonText;
        this.logoURL = logoURL;
        this.surveyUrl = surveyUrl;
    }

    public String getInvitationTitle() {
        return invitationTitle;
    }

    public String getInvitationText() {
        return invitationText;
    }

    public String getParticipateButtonText() {
        return participateButtonText;
    }

    public String getDoNotParticipateButtonText() {
        return doNotParticipateButtonText;
    }

    public String getOptOutButtonText() {
        return optOutButtonText;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }
}
