package com.brideno.core;

import com.brideno.core.api.modules.response.CommentsRepository;

/**
 * The comments of a video, in the shape the comments API returns them.
 */
public class Comments extends CommentsRepository {
}
