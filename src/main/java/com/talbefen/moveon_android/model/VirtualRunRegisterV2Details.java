package com.talbefen.moveon_android.model;

/** One participant of a virtual run registration: the same details as an event's participant. */
public class VirtualRunRegisterV2Details extends EventRegisterRequest {
}
