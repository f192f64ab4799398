package lib.connect.base.model;

/** The subscription that setUserSubscriptionDTO stores under "user_subscription_dto", e.g. {"status":"ACTIVE"}. */
public class UserSubscription {

    private String status;

    public String getStatus() {
        return status;
    }
}
