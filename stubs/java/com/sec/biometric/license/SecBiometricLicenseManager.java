/*
 * Stand-in for Samsung's biometric licence manager (com.sec.biometric), a device part that no
 * registry serves. There is no device to activate a licence on, so nothing is activated.
 */
package com.sec.biometric.license;

public class SecBiometricLicenseManager {

    public void activateLicense(String licenseKey, String packageName) {
    }
}
