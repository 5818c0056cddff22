package d;

import model.VerifyResponse;

/**
 * Outcome of the verification upload that ends a session.
 */
public interface SessionListener {
    void onSuccess(VerifyResponse result, String faceImage);

    void onStart();

    void onFailure(VerifyResponse result);
}
