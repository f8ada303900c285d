package com.example.investapp.entity;

/**
 * Kind of a chat conversation: one-to-one or a group. Kept by name in the conversation's "type"
 * attribute (C.TYPE).
 */
public enum ConvType {
    Single, Group
}
