/*
 * Declares no members, so it holds no state or behavior.
 */
package com.talveren.tian.proposal.utils;

public class OkhttpData {
}
