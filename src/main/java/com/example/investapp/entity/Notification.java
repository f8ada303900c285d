package com.example.investapp.entity;

/**
 * Base of the items of the notification list (NotificationAdapter); CommentNote is the one kind.
 */
public abstract class Notification {
}
