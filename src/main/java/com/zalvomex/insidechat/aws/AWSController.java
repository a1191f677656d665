package com.zalvomex.insidechat.aws;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;

/**
 * Holds the one SNS client of the inside chat, in the region of the topic ARNs (us-east-1), or at
 * the endpoint that the system property "insidechat.snsEndpoint" names.
 */
public class AWSController {

    private static final String ACCESS_KEY = "YOUR_AWS_ACCESS_KEY";
    private static final String SECRET_KEY = "YOUR_AWS_SECRET_KEY";

    /**
     * Created once, under the class lock, on first use.
     */
    private static AmazonSNSClient sSNSClient;

    public static synchronized AmazonSNSClient getSNSClient() {
        if (sSNSClient == null) {
            sSNSClient = new AmazonSNSClient(new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY));
            sSNSClient.setRegion(Region.getRegion(Regions.US_EAST_1));
        }
        // Checked on every call, so a property set after creation still takes effect. Clearing it
        // does not bring back the region endpoint.
        if (System.getProperty("insidechat.snsEndpoint") != null) {
            sSNSClient.setEndpoint(System.getProperty("insidechat.snsEndpoint"));
        }
        return sSNSClient;
    }
}
