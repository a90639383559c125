package com.garvitor.sipsdk;

public interface SipRegisterListener {

    public void OnRegistrationProgress(int id);

    public void OnRegistrationSuccess(int id);

    /**
     * A failure carries the account id (-1 when no account was created), the SIP status code (0
     * when no server answered) and the reason.
     */
    public void OnRegisterationFailed(int id, int code, String message);

    public void OnRegistrationCleared(int id);

}
