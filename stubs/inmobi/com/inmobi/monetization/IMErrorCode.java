// Stand-in for the InMobi ad SDK (not in this repository): the type RalsaVo's ad listener names.
package com.inmobi.monetization;

/**
 * Has no constants here, whereas the SDK's enum lists its error codes.
 */
public enum IMErrorCode
{
}
