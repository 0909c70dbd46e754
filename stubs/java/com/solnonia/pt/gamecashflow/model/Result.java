// Stand-in for TWM game cash (a billing service, not rebuilt): how a payment ended.
package com.solnonia.pt.gamecashflow.model;

public enum Result {
    PAY_SUCCESS, CANCEL, UNKNOWN, LOGOUT_SUCCESS
}
