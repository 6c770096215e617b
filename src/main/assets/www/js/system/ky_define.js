// Placeholder: the page's own definitions are not part of this code. The start copies this file
// to files/base_files.
