package com.garvitor.sipsdk;

public interface SipRegisterListener {

    public void OnRegistrationProgress(int id);

    public void OnRegistrationSuccess(int id);

    /**
     * Unlike the other callbacks, a failure carries no id, only code, error and message.
     */
    public void OnRegisterationFailed(int code, int err, String message);

    public void OnRegistrationCleared(int id);

}
