package org.quavero.app.safe.models;

/**
 * Reply of member/avatar.
 */
public class AvatarResponse {
}
