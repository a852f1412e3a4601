package dev.inmo.kroles.repos

internal object CacheRolesRepoFullUpdateClosure4 : () -> Any {
    override fun invoke(): Any = "Unable to update roles cache"
}
