package org.quavero.app.safe.models.member;

/**
 * A member of the admin/members calls.
 */
public class Member {
}
