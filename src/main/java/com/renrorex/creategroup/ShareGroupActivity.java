package com.renrorex.creategroup;

import com.renrorex.activities.SignUpFour;

/**
 * The creator's share screen after creating a group: the same code, QR, share and Next-to-Home
 * screen as SignUpFour, which reads the new group from the session.
 */
public class ShareGroupActivity extends SignUpFour {
}
