package core.mobile.base.common.presentation.issue.contract

/** The more-info screen of an issue; it only shows what it was given. */
interface IssueMoreInfoView
